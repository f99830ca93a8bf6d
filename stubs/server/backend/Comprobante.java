// Stand-in for the app's backend (tests and the start command): ws_pago/v1/comprobante, the receipt of
// the payment pgoCtaId (PagoDetalleFragment): "comprobante" the receipt image (PNG, Base64) and
// "impresion" its text for the printer (header##body##footer##date).
package backend;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;

public class Comprobante implements Endpoint {

    public static final String PATH = "ws_pago/v1/comprobante";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Pago p = EliminarPago.pago(req);
        List<String> lineas = RegistrarPago2.lineas(s, p);
        JsonObject o = Wire.ok("Recibo de pago No. " + p.id);
        o.addProperty("impresion", RegistrarPago2.impresion(s, "Recibo de pago No. " + p.id, lineas, p.fecha.format(Wire.DIA_HORA)));
        lineas.add(p.fecha.format(Wire.DIA_HORA));
        o.addProperty("comprobante", Base64.getEncoder().encodeToString(
                Documento.png(req.empresa.nombre + " - Recibo de pago No. " + p.id, lineas)));
        return o;
    }
}
