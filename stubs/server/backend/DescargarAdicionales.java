// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/descargar_adicionales,
// the additional charges of the days fechaDesde..fechaHasta as a PDF the replacement serves
// ("comprobante": its address), for CobrosAdicionalesFragment's share button.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DescargarAdicionales implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/descargar_adicionales";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        List<String> lineas = new ArrayList<>();
        double total = 0;
        for (State.Adicional a : ListaAdicionales.adicionales(req)) {
            State.Tipo tipo = s.tipoAdicional(a.tipoId);
            lineas.add(a.fecha.format(Wire.DIA) + "  " + s.clienteDe(a).nombreCompleto() + "  "
                    + (tipo == null ? a.observacion : tipo.nombre) + "  " + RegistrarPago2.pesos(a.valor));
            total += a.valor;
        }
        lineas.add("Total: " + RegistrarPago2.pesos(total));
        JsonObject o = Wire.ok("Cobros adicionales");
        o.addProperty("comprobante", Documento.publicar(req, "adicionales-" + System.nanoTime() + ".pdf",
                Documento.pdf(s.empresa.nombre + " - Cobros adicionales " + rango(req), lineas)));
        return o;
    }

    /** The range the request names, as the title of a report. */
    static String rango(Request req) {
        return (req.dia("fechaDesde") == null ? "" : req.dia("fechaDesde").format(Wire.DIA)) + " - "
                + (req.dia("fechaHasta") == null ? "" : req.dia("fechaHasta").format(Wire.DIA));
    }
}
