// Stand-in for the app's backend (tests and the start command): ws_lista/v1/descargar_visitas, the visits
// of visitas_modalidad (same fields) as a PDF the replacement serves ("comprobante": its address), for
// VisitFragment's share button.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DescargarVisitas implements Endpoint {

    public static final String PATH = "ws_lista/v1/descargar_visitas";

    @Override
    public JsonObject answer(Request req) {
        boolean porVisitar = "true".equals(req.param("porvisitar"));
        List<String> lineas = new ArrayList<>();
        double total = 0;
        for (JsonObject v : VisitasModalidad.visitas(req)) {
            State.Cliente c = req.state.cliente(v.get("id").getAsInt());
            double valor = v.get(porVisitar ? "proximaCuota" : "pagos").getAsDouble();
            lineas.add(c.nombreCompleto() + "  " + (c.direccion == null ? "" : c.direccion) + "  " + RegistrarPago2.pesos(valor));
            total += valor;
        }
        lineas.add(lineas.size() + (porVisitar ? " clientes por visitar, por cobrar " : " clientes visitados, pagos ") + RegistrarPago2.pesos(State.cents(total)));
        JsonObject o = Wire.ok("Visitas");
        o.addProperty("comprobante", Documento.publicar(req, "visitas-" + System.nanoTime() + ".pdf",
                Documento.pdf(req.empresa.nombre + " - Visitas " + DescargarAdicionales.rango(req), lineas)));
        return o;
    }
}
