// Stand-in for the app's backend (tests and the start command): ws_pago/v1/registrar_pago, the payment
// of one installment (pgoCtaCtaId) from pago2/RegistrarPagoFragment: totalPago paid in cash plus the
// discounts granted on the installment's interest, arrears and fines (each at most what is left of it),
// applied to the loan's installments in order. Answers mensaje and impresion (the receipt it prints).
package backend;

import com.google.gson.JsonObject;

public class RegistrarPago implements Endpoint {

    public static final String PATH = "ws_pago/v1/registrar_pago";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Solicitud sol = OpcionesPago.solicitud(req);
        int i = OpcionesPago.indice(sol, req.id("pgoCtaCtaId"));
        State.Cuota q = sol.cuotas.get(i);
        double pagado = s.figuras(sol).pagadoCuota[i];
        double interes = req.valor("pgoCtaDscntoIntres"), mora = req.valor("pgoCtaDscntoMra"), multa = req.valor("pgoCtaDscntoMlta");
        if (interes < 0 || interes > State.cents(q.interes - OpcionesPago.interesPagado(q, pagado)) + 0.005)
            throw new Refused("El descuento de interés supera el interés de la cuota");
        if (mora < 0 || mora > OpcionesPago.mora(q, pagado) + 0.005)
            throw new Refused("El descuento de mora supera la mora de la cuota");
        if (multa != 0) throw new Refused("La cuota no tiene multa que descontar");
        State.Pago p = RegistrarPago2.nuevo(req, sol, req.valor("totalPago"), State.cents(interes + mora));
        p.origenId = s.origenesTransaccion.get(0).id;
        s.pagos.add(p);
        JsonObject o = Wire.ok("Pago de la cuota " + q.numero + " registrado por " + RegistrarPago2.pesos(p.valor));
        o.addProperty("impresion", RegistrarPago2.impresion(s, "Recibo de pago No. " + p.id,
                RegistrarPago2.lineas(s, p), p.fecha.format(Wire.DIA_HORA)));
        return o;
    }
}
