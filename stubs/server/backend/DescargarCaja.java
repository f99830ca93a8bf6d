// Stand-in for the app's backend (tests and the start command): ws_pago/v1/descargar_caja, the cash of
// the days fechaDesde..fechaHasta (utilidad) as a PDF the replacement serves ("comprobante": its
// address), for GraficoFragment's share button.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DescargarCaja implements Endpoint {

    public static final String PATH = "ws_pago/v1/descargar_caja";

    @Override
    public JsonObject answer(Request req) {
        Utilidad.Caja t = Utilidad.total(Utilidad.porDia(req).values());
        List<String> lineas = new ArrayList<>();
        lineas.add("Recaudo: " + RegistrarPago2.pesos(State.cents(t.recaudo)) + "  (capital " + RegistrarPago2.pesos(State.cents(t.capital))
                + ", interés " + RegistrarPago2.pesos(State.cents(t.interes)) + ")");
        lineas.add("Cobros adicionales: " + RegistrarPago2.pesos(State.cents(t.adicional)));
        lineas.add("Bases: " + RegistrarPago2.pesos(State.cents(t.base)));
        lineas.add("Prestado: " + RegistrarPago2.pesos(State.cents(t.prestado)));
        lineas.add("Gastos: " + RegistrarPago2.pesos(State.cents(t.gastado)));
        lineas.add("Caja: " + RegistrarPago2.pesos(t.caja()));
        for (JsonElement e : new OrigenTransaccion().answer(req).getAsJsonArray("origenTransaccionPago")) {
            JsonObject o = e.getAsJsonObject();
            lineas.add(o.get("orgenTrnsccionNmbre").getAsString() + ": " + RegistrarPago2.pesos(o.get("pgoCtaTtalPgar").getAsDouble()));
        }
        JsonObject o = Wire.ok("Caja");
        o.addProperty("comprobante", Documento.publicar(req, "caja-" + System.nanoTime() + ".pdf",
                Documento.pdf(req.empresa.nombre + " - Caja " + DescargarAdicionales.rango(req), lineas)));
        return o;
    }
}
