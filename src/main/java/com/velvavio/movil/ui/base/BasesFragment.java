/*
 * Shows a table of bases fetched from the remote API, with a running total, and can delete a base
 * after the user confirms in a dialog. onAttach stores the host Activity, and onCreateView then
 * builds the session, binds the views, picks the RemoteApi service and starts loadBases. loadBases
 * and deleteBase both send the session credentials as an encoded query, and on success they hand
 * the response body to fillBases and then setupTable. Those two rebuild the shared items list, the
 * total text and the table adapter. The activity must be captured and onCreateView must have run
 * before any callback arrives, since the callbacks touch activity, totalText, cardView and
 * tableView.
 */
package com.velvavio.movil.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.velvavio.movil.R;
import com.velvavio.movil.movimientos.Movimiento;
import com.velvavio.movil.table.BaseTableAdapter;
import com.velvavio.movil.table.BaseTableData;
import com.velvavio.movil.table.BaseTableListener;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BasesFragment extends Fragment implements Serializable, Listeners.ProgressListener {
    /**
     * Set only by captureActivity and null until then, yet onCreateView, setupTable and
     * showReportDialog all dereference it.
     */
    private Activity activity;
    private TableView tableView;
    /**
     * The row source shared by fillBases, setupTable and the table listener. fillBases clears and
     * refills this one list instead of replacing it, so each adapter and listener built from it
     * sees the same object.
     */
    private ArrayList<ClientRecord> items = new ArrayList<>();
    private BaseTableData tableData;
    private AbstractTableAdapter tableAdapter;
    private String tag = getClass().getSimpleName();
    CardView cardView;
    RemoteApi service;
    TextView totalText;
    SessionManager session;
    Dialog dialog;
    RecyclerView ratingRecycler;

    /**
     * Both onAttach overloads route here. A context that is not an Activity leaves the field
     * unchanged, and a repeat call with the same host just reassigns the same reference.
     */
    private void captureActivity(Context context) {
        Log.i(tag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Builds the request only from the session's user, password and company slug. Each is
     * URL-encoded as UTF-8 so that characters such as & or = cannot break the query string that
     * QueryBuilder joins; for example, a password a&b is sent as a%26b.
     */
    private void loadBases(String query) {
        try {
            // The progress indicator shown here is hidden on every exit: a successful or failed
            // response, an exception inside the callback, or an exception while building the
            // request in the outer catch.
            SessionManager.showProgress(activity);

            Map<String, String> queryMap = new HashMap<>();

            queryMap.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            queryMap.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            queryMap.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));

            String query1 = QueryBuilder.build(queryMap);
            Call<ResponseBody> call = service.bases(query1, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Only a successful HTTP response touches the table. Any other status
                        // leaves the previous rows and total in place and only hides the progress
                        // indicator.
                        if (response.isSuccessful()) {
                            String jsonResponse = response.body().string();
                            // fillBases must run before setupTable, because setupTable builds its
                            // data from items. The card is made visible only after the table has
                            // been filled.
                            fillBases(jsonResponse);
                            setupTable();
                            cardView.setVisibility(View.VISIBLE);
                        }
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Clears items and shows a zero total before parsing. Each parsed Movimiento then becomes one
     * ClientRecord: number goes to identifier, the formatted amount to firstName, kind to name and
     * description to document. The raw amounts are summed, so amounts of 100.5 and 49.5 display as
     * formatMoney(150.0).
     */
    private void fillBases(String jsonResponse) {
        try {
            items.clear();
            double total = 0;
            // Zero is written first, so an empty result keeps a zero total. If parsing throws
            // partway through, items keeps the rows added so far but the total stays at zero,
            // because the real sum is written only after the loop completes.
            totalText.setText(Utilities.formatMoney(0.0));
            try {

                ResponseParser parser = new ResponseParser(getContext(), null);
                List<Movimiento> movimientos = parser.parseBases(jsonResponse);
                if (!movimientos.isEmpty()) {
                    for (int i = 0; i < movimientos.size(); i++) {
                        ClientRecord record = new ClientRecord();
                        record.setIdentifier(String.valueOf(movimientos.get(i).getNumber()));
                        record.setFirstName(Utilities.formatMoney(movimientos.get(i).getAmount()));
                        record.setName(movimientos.get(i).getKind());
                        record.setDocument(movimientos.get(i).getDescription());
                        total += movimientos.get(i).getAmount();
                        items.add(record);
                    }
                    // Reached only when at least one movement was parsed.
                    totalText.setText(Utilities.formatMoney(total));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh BaseTableData, adapter and listener from items on each call, replacing the
     * previous ones. The listener gets this fragment as well, so it can call back into it.
     */
    private void setupTable() {
        tableData = new BaseTableData(getContext(), items);
        tableAdapter = new BaseTableAdapter(getContext(), tableData);
        tableView.setHasFixedWidth(false);
        tableView.setVerticalScrollBarEnabled(false);
        tableView.setAdapter(tableAdapter);
        tableView.setTableViewListener(new BaseTableListener(tableView, items, this));

        // A zero width hides the row-header column, so only the data columns show.
        tableView.setRowHeaderWidth(0);
        tableAdapter.setAllItems(tableData.getColumnHeaders(), tableData.getRowHeaders(), tableData.getCells());
        // Let's make some columns bigger/smaller
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Columns 0 and 2 each get a third of the display width in pixels, using integer division:
        // 1080 gives 360, and 1000 gives 333. Other columns keep the width the adapter gives them.
        int width = displaymetrics.widthPixels;

        tableView.setColumnWidth(0, (width / 3) );
        tableView.setColumnWidth(2, (width / 3) );
        // Asks for a new layout pass so the changed column widths take effect.
        tableView.requestLayout();
    }

    @Override
    public void onCallAction(int baseId) {
    }

    /*
    ####################################### LIFE CYCLE
     */

    @Override
    public void onAttach(Activity activity) {
        // Both overloads route to captureActivity, so whichever one the framework calls, the
        // activity field gets set.
        super.onAttach(activity);
        captureActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        captureActivity(context);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bases, container, false);
        // The session is built from the captured activity, so onAttach must already have stored
        // it.
        session = new SessionManager(activity);
        getArguments();

        activity.setTitle(getString(R.string.bases));

        totalText = root.findViewById(R.id.totalAbonos);
        // Color.parseColor throws IllegalArgumentException if the stored primary color is not a
        // valid color string.
        totalText.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
        cardView = root.findViewById(R.id.card_viewRating);
        ratingRecycler = root.findViewById(R.id.ratingRecylerView);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        ratingRecycler.setLayoutManager(llm);
        ViewCompat.setNestedScrollingEnabled(ratingRecycler, false);

        // Local sessions get the plain service; all others get an authenticated service built from
        // the session user and password. This must be assigned before loadBases below, which uses
        // it.
        service = session.isLocal() ? ServiceFactory.createService(RemoteApi.class) : ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getUser(), session.getPassword(), activity);

        tableView = root.findViewById(R.id.content_container);

        tableView.setRowHeaderWidth(0);

        // Started from onCreateView, so every time the view is recreated the bases are fetched
        // again.
        loadBases("");

        return root;
    }

    @Override
    public void onResume() {
        // An IllegalStateException thrown by the superclass resume is printed and swallowed, so
        // the fragment keeps running.
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the message text with accept and cancel buttons. Accept closes the dialog and deletes
     * the given base id; cancel or a touch outside only closes it. The dialog is kept in a field
     * so the click handlers can dismiss it.
     */
    public void showReportDialog(String mensaje, String baseid) {

        dialog = new Dialog(activity, R.style.customDialog);
        dialog.setCanceledOnTouchOutside(true);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reportes);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        Button accept = dialog.findViewById(R.id.send_button);
        accept.setText(getString(R.string.aceptar));
        Button cancel = dialog.findViewById(R.id.cancel_button);
        cancel.setText(R.string.cancelar);

        accept.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
        cancel.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

        TextView text = dialog.findViewById(R.id.editText3);
        text.setText(mensaje);


        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

             dialog.dismiss();
             // Receives the id captured from the showReportDialog argument.
             deleteBase(baseid);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Sends the same credential query as loadBases, plus bseId set to the id as given. A
     * successful response goes through the same fillBases and setupTable path, so the table is
     * rebuilt from whatever the delete call returns. A failed call leaves the table unchanged.
     */
    public void deleteBase(String baseid) {
        try {
            SessionManager.showProgress(activity);

            Map<String, String> queryMap = new HashMap<>();

            queryMap.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            queryMap.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            queryMap.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            queryMap.put("bseId", baseid);

            String query = QueryBuilder.build(queryMap);
            Call<ResponseBody> call = service.eliminar_base(query, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String jsonResponse = response.body().string();

                            fillBases(jsonResponse);
                            setupTable();
                            cardView.setVisibility(View.VISIBLE);
                        }
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

}
