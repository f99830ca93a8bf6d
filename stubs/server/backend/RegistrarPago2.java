// Stand-in for the app's backend (tests and the start command): ws_pago/v1/registrar_pago_2, a payment
// (abono) of totalPago on a loan (slctud_crdto_id) on the day pgoCtaFchaPgo, by the payment method
// origentransaccion (RegistrarAbonoFragment); answers the receipt to print ("impresion": header##body##
// footer##date). The smallest version issue 10's ficha needs; payments belong to issue 12.
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;

public class RegistrarPago2 implements Endpoint {

    public static final String PATH = "ws_pago/v1/registrar_pago_2";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Solicitud sol = Solicitud.visible(req, req.param("slctud_crdto_id"));
        State.Pago p = new State.Pago();
        try {
            p.valor = State.cents(Double.parseDouble(req.param("totalPago")));
            p.fecha = LocalDate.parse(req.param("pgoCtaFchaPgo").trim(), Wire.DIA).atTime(LocalTime.now().withNano(0));
        } catch (RuntimeException e) {
            throw new Refused("Valor o fecha del abono no válidos");
        }
        double saldo = s.figuras(sol).saldo;
        if (p.valor <= 0 || p.valor > saldo + 0.005) throw new Refused("El abono debe ser mayor que cero y hasta el saldo");
        for (State.OrigenTransaccion o : s.origenesTransaccion)
            if (String.valueOf(o.id).equals(req.param("origentransaccion"))) p.origenId = o.id;
        p.id = s.nextId(s.pagos);
        p.solicitudId = sol.id;
        p.usuarioId = req.usuario.id;
        s.pagos.add(p);
        State.Cliente c = s.cliente(sol.clienteId);
        JsonObject o = Wire.ok("Abono registrado: " + DescargarComprobanteCliente.pesos(p.valor));
        o.addProperty("impresion", s.empresa.nombre + "\n##" + c.nombreCompleto() + "\nPréstamo " + sol.id + "\nAbono "
                + DescargarComprobanteCliente.pesos(p.valor) + "\n##Saldo " + DescargarComprobanteCliente.pesos(s.figuras(sol).saldo)
                + "\n##" + p.fecha.format(Wire.DIA_HORA) + "\n");
        return o;
    }
}
