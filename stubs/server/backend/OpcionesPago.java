// Stand-in for the app's backend (tests and the start command): ws_pago/v1/opciones_pago, what one
// installment (pgoCtaCtaId) still owes and the ways to pay it, for pago2/RegistrarPagoFragment:
// "listaOpcionesPago" (the installment, the overdue installments, the whole balance, another amount: id 5)
// and "saldoCuota" (the installment with what was paid on it; interest and arrears left can be discounted).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

public class OpcionesPago implements Endpoint {

    public static final String PATH = "ws_pago/v1/opciones_pago";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Solicitud sol = solicitud(req);
        int i = indice(sol, req.id("pgoCtaCtaId"));
        State.Cuota q = sol.cuotas.get(i);
        State.Figuras f = s.figuras(sol);
        State.Cliente c = s.cliente(sol.clienteId);
        double pagado = f.pagadoCuota[i];
        JsonArray opciones = new JsonArray();
        opciones.add(opcion("1", "Cuota " + q.numero, State.cents(q.total - pagado)));
        if (f.saldoMora > 0) opciones.add(opcion("2", "Cuotas vencidas", f.saldoMora));
        opciones.add(opcion("3", "Saldo total", f.saldo));
        opciones.add(opcion("5", "Otro valor", 0));
        JsonObject cuota = new JsonObject();
        cuota.addProperty("direccion", c.direccion);
        cuota.addProperty("cta_id", q.id);
        cuota.addProperty("ctaId", q.id);
        cuota.addProperty("ctaSlctudCrdtoId", sol.id);
        cuota.addProperty("ctaVncmnto", Wire.isoZona(q.vencimiento));
        cuota.addProperty("ctaTtalPgar", q.total);
        cuota.addProperty("pgoCtaTtalPgar", pagado);
        cuota.addProperty("pgoCtaCptal", State.cents(pagado * q.capital / q.total));
        cuota.addProperty("pgoCtaIntres", interesPagado(q, pagado));
        cuota.addProperty("pgoCtaIntresMra", 0);
        cuota.addProperty("ctaIntresCrrnte", State.cents(q.interes - interesPagado(q, pagado)));
        cuota.addProperty("mora", mora(q, pagado));
        cuota.addProperty("multaContabiliza", 0);
        cuota.addProperty("celular", c.celular);
        cuota.addProperty("nombre", c.nombreCompleto());
        JsonObject o = Wire.ok("Cuota " + q.numero + " del préstamo " + sol.id);
        o.add("listaOpcionesPago", opciones);
        o.add("saldoCuota", cuota);
        return o;
    }

    /** The loan (visible to the user) whose installment pgoCtaCtaId names. */
    static State.Solicitud solicitud(Request req) {
        Integer id = req.id("pgoCtaCtaId");
        State.Solicitud sol = id == null ? null : req.state.solicitudDeCuota(id);
        if (sol == null) throw new Refused("La cuota no existe");
        return Solicitud.visible(req, String.valueOf(sol.id));
    }

    static int indice(State.Solicitud sol, int cuotaId) {
        int i = 0;
        while (sol.cuotas.get(i).id != cuotaId) i++;
        return i;
    }

    static double interesPagado(State.Cuota q, double pagado) {
        return State.cents(pagado * q.interes / q.total);
    }

    /** What an installment due before today still owes (the arrears that can be discounted). */
    static double mora(State.Cuota q, double pagado) {
        return q.vencimiento.isBefore(LocalDate.now()) ? State.cents(q.total - pagado) : 0;
    }

    private static JsonObject opcion(String id, String nombre, double valor) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("nombre", nombre);
        o.addProperty("valor", valor);
        return o;
    }
}
