// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/descargar_ficha_solicitud_3,
// the portfolio of descargar_clientes as a PDF the replacement serves ("comprobante": its address), for
// CarteraFragment's share button.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DescargarFichaSolicitud3 implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/descargar_ficha_solicitud_3";

    @Override
    public JsonObject answer(Request req) {
        List<String> lineas = new ArrayList<>();
        double total = 0;
        for (JsonObject o : DescargarClientes.cartera(req)) {
            State.Cliente c = req.state.cliente(o.get("clntePrsnaId").getAsInt());
            State.Ruta ruta = req.state.ruta(c.rutaId);
            lineas.add(c.nombreCompleto() + "  " + (ruta == null ? "" : ruta.nombre) + "  vencidas " + o.get("vencidas").getAsInt()
                    + "  cuota " + RegistrarPago2.pesos(o.get("proximaCuota").getAsDouble()) + "  saldo " + RegistrarPago2.pesos(o.get("saldo").getAsDouble()));
            total += o.get("saldo").getAsDouble();
        }
        lineas.add("Cartera total: " + RegistrarPago2.pesos(State.cents(total)));
        JsonObject o = Wire.ok("Cartera");
        o.addProperty("comprobante", Documento.publicar(req, "cartera-" + System.nanoTime() + ".pdf",
                Documento.pdf(req.empresa.nombre + " - Cartera", lineas)));
        return o;
    }
}
