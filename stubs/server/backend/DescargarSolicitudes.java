// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/descargar_solicitudes,
// LoanDetailFragment2's document: the loans solicitudes lists (same filters) as a PDF the replacement serves.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DescargarSolicitudes implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/descargar_solicitudes";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        List<String> lineas = new ArrayList<>();
        double total = 0;
        for (State.Solicitud sol : Solicitudes.filtrar(req)) {
            State.Figuras f = s.figuras(sol);
            total += sol.valor;
            lineas.add("ID" + sol.id + "  " + sol.fecha.format(Wire.DIA) + "  " + s.cliente(sol.clienteId).nombreCompleto()
                    + "  valor " + sol.valor + "  total " + f.total + "  saldo " + f.saldo);
        }
        lineas.add(lineas.size() + " préstamos, valor " + State.cents(total));
        String titulo = "Préstamos " + String.valueOf(req.param("fechaDesde")).trim() + " - " + String.valueOf(req.param("fechaHasta")).trim();
        JsonObject o = Wire.ok(titulo);
        o.addProperty("comprobante", Documento.publicar(req, "prestamos-" + s.documentos.size() + ".pdf", Documento.pdf(titulo, lineas)));
        return o;
    }
}
