// Stand-in for the app's backend (tests and the start command): ws_lista/v1/descargar_abono_cliente_dia,
// the report of abono_cliente_dia as a PDF the replacement serves ("comprobante": its address).
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DescargarAbonoClienteDia implements Endpoint {

    public static final String PATH = "ws_lista/v1/descargar_abono_cliente_dia";

    @Override
    public JsonObject answer(Request req) {
        List<String> lineas = new ArrayList<>();
        double total = 0;
        for (Map.Entry<LocalDate, AbonoClienteDia.Dia> e : AbonoClienteDia.porDia(req).entrySet()) {
            lineas.add(e.getKey().format(Wire.DIA) + "  " + e.getValue().clientes.size() + " clientes  "
                    + RegistrarPago2.pesos(e.getValue().total));
            total += e.getValue().total;
        }
        lineas.add("Total: " + RegistrarPago2.pesos(total));
        JsonObject o = Wire.ok("Abonos por día");
        o.addProperty("comprobante", Documento.publicar(req, "abono-cliente-dia-" + System.nanoTime() + ".pdf",
                Documento.pdf(req.empresa.nombre + " - Abonos por día " + DescargarAdicionales.rango(req), lineas)));
        return o;
    }
}
