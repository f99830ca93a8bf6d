/*
 * Reads the hidden clients from the local repository and shows them in a RecyclerView whose
 * adapter reads the shared items list. load refills that list from the filter text and the
 * session's company, then refreshes the adapter and the empty message. It runs when the view is
 * created, when the search button is tapped and after each unhide. A row's "Mostrar" button and
 * enableCliente both go through unhide, so deleting the hidden entry and reloading happen in one
 * place.
 */
package com.velvavio.movil.ficha;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.datos.ClienteOmitido;
import com.velvavio.movil.datos.ClienteRepository;
import com.velvavio.movil.utilidad.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The clients hidden on this phone from the client list (drawer "Clientes ocultos"), for the
 * session's company. A name filter narrows the list; "Mostrar" unhides a client.
 */
public class ClientesOmitidosFragment extends Fragment {

    /**
     * Set in onAttach only when the context is an Activity. onCreateView uses it with no null
     * check, so the fragment must be attached to an activity.
     */
    private Activity activity;
    private SessionManager session;
    private ClienteRepository repository;
    private EditText searchField;
    private TextView emptyText;
    /**
     * Shared by load and the adapter. It is cleared and refilled in place, so the adapter always
     * reads the same list object.
     */
    private final List<ClienteOmitido> items = new ArrayList<>();
    private final OmitidosAdapter adapter = new OmitidosAdapter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clientes_omitidos, container, false);
        activity.setTitle(getString(R.string.clientes_ocultos));
        session = new SessionManager(activity);
        repository = new ClienteRepository(activity);
        searchField = view.findViewById(R.id.editBuscarOmitido);
        emptyText = view.findViewById(R.id.textSinOmitidos);
        RecyclerView list = view.findViewById(R.id.recyclerOmitidos);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        Button search = view.findViewById(R.id.btnBuscarOmitido);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        // The first load runs only after searchField and emptyText are bound, because load reads
        // the one and writes the other. The filter text is trimmed before it is passed on.
        load();
        return view;
    }

    private void load() {
        items.clear();
        items.addAll(repository.buscarOmitidos(searchField.getText().toString().trim(), session.getCompanySlug()));
        // The whole list is replaced, so a full refresh is used instead of per-item notifications.
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Called by table.TableClickListener (a cell of the "mostrar" column): unhides the client. */
    public void enableCliente(ClienteOmitido omitido) {
        unhide(omitido);
    }

    /** Called by table.TableClickListener (a cell of the detail column): opens the client's detail. */
    public void openDetail(ClienteOmitido omitido) {
        android.content.Intent intent = new android.content.Intent(activity, com.velvavio.movil.vista.ad_detail.Ad_detail_activity.class);
        intent.putExtra("adId", String.valueOf(omitido.getClienteId()));
        startActivity(intent);
    }

    /**
     * The client id goes as a string together with the company slug, the same slug that load
     * filters by. The reload that follows takes the row out of the shown list.
     */
    private void unhide(ClienteOmitido omitido) {
        repository.deleteOmitido(String.valueOf(omitido.getClienteId()), session.getCompanySlug());
        Toast.makeText(activity, getString(R.string.cliente_visible), Toast.LENGTH_LONG).show();
        load();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView date;
        final Button show;

        RowHolder(View view) {
            super(view);
            name = view.findViewById(R.id.textNombreOmitido);
            date = view.findViewById(R.id.textFechaOmitido);
            show = view.findViewById(R.id.btnMostrarCliente);
        }
    }

    class OmitidosAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cliente_omitido, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            // The item is captured at bind time, and the listener is set again on every bind. So a
            // reused holder always unhides the client it shows now, not one it showed before.
            final ClienteOmitido omitido = items.get(position);
            holder.name.setText(omitido.getNombre());
            holder.date.setText(omitido.getFecha());
            holder.show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unhide(omitido);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
