// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/descargar_resumen_cliente,
// the client's summary by day (as resumen_cliente) as a PDF the replacement serves; "comprobante" is its
// address (SummaryFragment downloads and shares it).
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DescargarResumenCliente implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/descargar_resumen_cliente";

    @Override
    public JsonObject answer(Request req) {
        State.Cliente c = Cliente.visible(req, req.param("clnte_id"));
        List<String> lineas = new ArrayList<>();
        lineas.add(req.state.empresa.nombre + " - " + c.nombreCompleto());
        lineas.add("Fecha        Capital        Adicional        Recaudo");
        double[] total = new double[3];
        for (Map.Entry<LocalDate, double[]> dia : ResumenCliente.dias(req.state, c).entrySet()) {
            double[] v = dia.getValue();
            lineas.add(dia.getKey().format(Wire.DIA) + "   " + DescargarComprobanteCliente.pesos(v[0]) + "   "
                    + DescargarComprobanteCliente.pesos(v[1]) + "   " + DescargarComprobanteCliente.pesos(v[2]));
            for (int i = 0; i < 3; i++) total[i] += v[i];
        }
        lineas.add("Total        " + DescargarComprobanteCliente.pesos(total[0]) + "   "
                + DescargarComprobanteCliente.pesos(total[1]) + "   " + DescargarComprobanteCliente.pesos(total[2]));
        String nombre = "resumen-cliente-" + c.id + "-" + System.currentTimeMillis() + ".pdf";
        JsonObject o = Wire.ok("Resumen de " + c.nombreCompleto());
        o.addProperty("comprobante", Documento.publicar(req, nombre, Documento.pdf("Resumen del cliente", lineas)));
        return o;
    }
}
