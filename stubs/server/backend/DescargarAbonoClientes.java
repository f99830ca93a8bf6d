// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/descargar_abono_clientes,
// the report of abono_clientes_2 (same fields) as a PDF the replacement serves ("comprobante": its address).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DescargarAbonoClientes implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/descargar_abono_clientes";

    @Override
    public JsonObject answer(Request req) {
        List<String> lineas = new ArrayList<>();
        double total = 0;
        for (Map.Entry<State.Cliente, double[]> e : AbonoClientes2.porCliente(req).entrySet()) {
            lineas.add(e.getKey().nombreCompleto() + "  capital " + RegistrarPago2.pesos(e.getValue()[0]) + "  interés "
                    + RegistrarPago2.pesos(e.getValue()[1]) + "  total " + RegistrarPago2.pesos(e.getValue()[2]));
            total += e.getValue()[2];
        }
        lineas.add("Total: " + RegistrarPago2.pesos(total));
        JsonObject o = Wire.ok("Recaudo por cliente");
        o.addProperty("comprobante", Documento.publicar(req, "abono-clientes-" + System.nanoTime() + ".pdf",
                Documento.pdf(req.empresa.nombre + " - Recaudo por cliente " + DescargarAdicionales.rango(req), lineas)));
        return o;
    }
}
