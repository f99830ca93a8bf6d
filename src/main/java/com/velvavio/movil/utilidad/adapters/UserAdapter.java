/*
 * Binds user records to RecyclerView rows from item_usuario. Each row fills seven text views from
 * ClientRecord fields and tints its two buttons with the session's primary color. The delete
 * button and the password button call back into the UsuarioFragment with the record's identifier,
 * and the password button also sends the user name.
 */
package com.velvavio.movil.utilidad.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.recaudo.UsuarioFragment;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.util.List;

/**
 * User rows of recaudo/UsuarioFragment: name, user name (mobile), document, role (status), route
 * (notes), email and state (extra). "Eliminar" asks to delete the user, "Cambiar clave" opens the
 * password change for that user name.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    private final Activity activity;
    private final List<ClientRecord> items;
    private final UsuarioFragment callback;
    /**
     * Read on every bind for the primary color used as the background of both buttons.
     */
    private final SessionManager session;

    public UserAdapter(Activity activity, List<ClientRecord> items, UsuarioFragment callback, SessionManager session) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
        this.session = session;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_usuario, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        // Final so the button handlers capture the user of this position.
        final ClientRecord user = items.get(position);
        holder.nameText.setText(user.getName());
        // The mobile field holds the user name shown here, and the same value goes to the password
        // change screen.
        holder.userText.setText(user.getMobile());
        holder.documentText.setText(user.getDocument());
        holder.roleText.setText(user.getStatus());
        holder.routeText.setText(user.getNotes());
        holder.emailText.setText(user.getEmail());
        holder.stateText.setText(user.getExtra());
        // Color.parseColor throws on a value it cannot parse, for example a malformed hex string.
        // The catch then leaves both buttons with the layout's own background, and the bind goes
        // on to set the handlers.
        try {
            holder.deleteButton.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
            holder.passwordButton.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment receives only the identifier and does the asking and deleting
                // itself.
                callback.mostrarDialogoEliminar(user.getIdentifier());
            }
        });
        holder.passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user name is passed first and the identifier second; the password screen
                // gets both.
                callback.abrirCambiarClave(user.getMobile(), user.getIdentifier());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout cardLayout;
        final TextView nameText;
        final TextView userText;
        final TextView documentText;
        final TextView roleText;
        final TextView routeText;
        final TextView emailText;
        final TextView stateText;
        /**
         * Both buttons are held as TextViews; a click handler and a background color are all that
         * binding needs from them.
         */
        final TextView deleteButton;
        final TextView passwordButton;

        UserViewHolder(View view) {
            super(view);
            cardLayout = view.findViewById(R.id.linear_layout_card_view);
            nameText = view.findViewById(R.id.nombre_cliente);
            userText = view.findViewById(R.id.textUsuario);
            documentText = view.findViewById(R.id.documento);
            roleText = view.findViewById(R.id.tipo);
            routeText = view.findViewById(R.id.nombre_ruta);
            emailText = view.findViewById(R.id.correo);
            stateText = view.findViewById(R.id.estado);
            deleteButton = view.findViewById(R.id.btnEliminar);
            passwordButton = view.findViewById(R.id.btnCambiarClave);
        }
    }
}
