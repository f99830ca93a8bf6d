// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/descargar_resumen_operacion,
// the cash of each day of fechaDesde..fechaHasta (caja_x_dia) with its totals as a PDF the replacement
// serves ("comprobante": its address), for ResumenCajaFragment's share button.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DescargarResumenOperacion implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/descargar_resumen_operacion";

    @Override
    public JsonObject answer(Request req) {
        Map<String, Utilidad.Caja> dias = CajaXDia.periodos(req, false);
        List<String> lineas = new ArrayList<>();
        for (Map.Entry<String, Utilidad.Caja> e : dias.entrySet()) lineas.add(e.getKey() + "  " + linea(e.getValue()));
        lineas.add("Total  " + linea(Utilidad.total(dias.values())));
        JsonObject o = Wire.ok("Resumen de operación");
        o.addProperty("comprobante", Documento.publicar(req, "resumen-operacion-" + System.nanoTime() + ".pdf",
                Documento.pdf(req.empresa.nombre + " - Resumen de operación " + DescargarAdicionales.rango(req), lineas)));
        return o;
    }

    private static String linea(Utilidad.Caja c) {
        return "prestado " + RegistrarPago2.pesos(State.cents(c.prestado)) + "  gastos " + RegistrarPago2.pesos(State.cents(c.gastado))
                + "  recaudo " + RegistrarPago2.pesos(State.cents(c.recaudo)) + "  adicional " + RegistrarPago2.pesos(State.cents(c.adicional))
                + "  caja " + RegistrarPago2.pesos(c.caja());
    }
}
