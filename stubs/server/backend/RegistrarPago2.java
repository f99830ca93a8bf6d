// Stand-in for the app's backend (tests and the start command): ws_pago/v1/registrar_pago_2, a payment
// (abono) on a loan, from RegistrarAbonoFragment and from the upload of payments kept offline
// (PagosOfflineFragment). The payment goes to the loan's installments in order (State.figuras). A request
// whose referencia was already applied is not applied again: the answer repeats that payment's receipt.
// Answers mensaje, impresion (header##body##footer##date, printed and shared as text) and imagen (the
// address of the receipt as a PNG the replacement serves).
package backend;

import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegistrarPago2 implements Endpoint {

    public static final String PATH = "ws_pago/v1/registrar_pago_2";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Solicitud sol = Solicitud.visible(req, req.param("slctud_crdto_id"));
        String referencia = req.param("referencia");
        for (State.Pago p : s.pagos)
            if (referencia != null && !referencia.isBlank() && referencia.equals(p.referencia))
                return recibo(req, p, "El pago ya estaba registrado");
        String tipo = req.param("tipoPago") == null ? "1" : req.param("tipoPago");
        if (!tipo.matches("[123]")) throw new Refused("Tipo de pago no válido: " + tipo);
        State.OrigenTransaccion origen = origen(req);
        State.Pago p = nuevo(req, sol, req.valor("totalPago"), 0);
        p.tipo = tipo;
        p.origenId = origen.id;
        p.referencia = referencia;
        s.pagos.add(p);
        return recibo(req, p, "Pago registrado por " + pesos(p.valor));
    }

    /** The payment method the field names, else the first one (the upload of offline payments sends none). */
    static State.OrigenTransaccion origen(Request req) {
        String id = req.param("origentransaccion");
        State.OrigenTransaccion o = id == null || id.isBlank() ? req.state.origenesTransaccion.get(0)
                : req.state.origenTransaccion(Integer.parseInt(id.trim()));
        if (o == null) throw new Refused("La forma de pago no existe: " + id);
        return o;
    }

    /** A payment of the amount (plus discounts) on the loan, on the day pgoCtaFchaPgo names; Refused past the balance. */
    static State.Pago nuevo(Request req, State.Solicitud sol, double valor, double descuento) {
        State.Figuras f = req.state.figuras(sol);
        if (valor + descuento <= 0) throw new Refused("El valor del pago debe ser mayor que cero");
        if (valor + descuento > f.saldo + 0.005)
            throw new Refused("El pago supera el saldo del préstamo (" + pesos(f.saldo) + ")");
        LocalDate dia = req.dia("pgoCtaFchaPgo");
        State.Pago p = new State.Pago();
        p.id = req.state.nextId(req.state.pagos);
        p.solicitudId = sol.id;
        p.usuarioId = req.usuario.id;
        p.fecha = (dia == null ? LocalDate.now() : dia).atTime(LocalTime.now().withNano(0));
        p.valor = valor;
        p.descuento = descuento;
        return p;
    }

    /** The answer with the payment's receipt as text (impresion) and as an image (imagen). */
    static JsonObject recibo(Request req, State.Pago p, String mensaje) {
        JsonObject o = Wire.ok(mensaje);
        List<String> lineas = lineas(req.state, p);
        o.addProperty("impresion", impresion(req.state, "Recibo de pago No. " + p.id, lineas, p.fecha.format(Wire.DIA_HORA)));
        lineas.add(p.fecha.format(Wire.DIA_HORA));
        o.addProperty("imagen", Documento.publicar(req, "recibo-pago-" + p.id + ".png",
                Documento.png(req.empresa.nombre + " - Recibo de pago No. " + p.id, lineas)));
        return o;
    }

    /** What a payment's receipt says: client, loan, amount (and type, when not a normal payment), method, balance left, collector. */
    static List<String> lineas(State s, State.Pago p) {
        State.Solicitud sol = s.solicitud(p.solicitudId);
        State.OrigenTransaccion origen = s.origenTransaccion(p.origenId);
        double saldo = 0;
        for (State.Aplicado a : s.aplicados(sol)) if (a.pago == p) saldo = a.saldo;
        List<String> lineas = new ArrayList<>();
        lineas.add("Cliente: " + s.cliente(sol.clienteId).nombreCompleto());
        lineas.add("Préstamo: " + sol.id);
        lineas.add("Valor pagado: " + pesos(p.valor));
        if (!p.tipo.equals("1")) lineas.add("Abono a " + (p.tipo.equals("2") ? "capital" : "interés"));
        if (p.descuento > 0) lineas.add("Descuento: " + pesos(p.descuento));
        lineas.add("Forma de pago: " + (origen == null ? "" : origen.nombre));
        lineas.add("Saldo: " + pesos(saldo));
        lineas.add("Cobrador: " + s.usuario(p.usuarioId).usuario);
        return lineas;
    }

    /** header##body##footer##date as RegistrarAbonoFragment and the printers split it. */
    static String impresion(State s, String titulo, List<String> cuerpo, String fecha) {
        return s.empresa.nombre + "\n" + titulo + "##" + String.join("\n", cuerpo.subList(0, cuerpo.size() - 1))
                + "##" + cuerpo.get(cuerpo.size() - 1) + "##" + fecha;
    }

    static String pesos(double v) {
        return "$" + new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(v);
    }
}
