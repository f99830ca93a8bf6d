// Stand-in for the app's backend (tests and the start command): ws_pago/v1/ultimo_comprobante, the receipt of
// a loan's (prestamo_id) last payment (FichaFragment): "comprobante" is a PNG of it in Base64 and "impresion"
// its text for the Bluetooth printer; both empty while the loan has no payment.
package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

public class UltimoComprobante implements Endpoint {

    public static final String PATH = "ws_pago/v1/ultimo_comprobante";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Solicitud sol = Solicitud.visible(req, req.param("prestamo_id"));
        List<State.Pago> pagos = s.pagosDe(sol.id);
        JsonObject o = Wire.ok(pagos.isEmpty() ? "El préstamo no tiene pagos" : "Comprobante del último pago");
        if (pagos.isEmpty()) {
            o.addProperty("comprobante", "");
            o.addProperty("impresion", "");
            return o;
        }
        State.Pago p = pagos.get(pagos.size() - 1);
        String texto = s.empresa.nombre + "\nCliente: " + s.cliente(sol.clienteId).nombreCompleto() + "\nPréstamo " + sol.id
                + "\nAbono: " + DescargarComprobanteCliente.pesos(p.valor) + "\nSaldo: "
                + DescargarComprobanteCliente.pesos(s.figuras(sol).saldo) + "\nFecha: " + p.fecha.format(Wire.DIA_HORA) + "\n";
        o.addProperty("comprobante", Base64.getEncoder().encodeToString(png(texto.split("\n"))));
        o.addProperty("impresion", texto);
        return o;
    }

    /** The lines in black on a white receipt-sized image. */
    private static byte[] png(String[] lineas) {
        BufferedImage img = new BufferedImage(384, 24 + 22 * lineas.length, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        for (int i = 0; i < lineas.length; i++) g.drawString(lineas[i], 12, 26 + 22 * i);
        g.dispose();
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the receipt image", e);
        }
    }
}
