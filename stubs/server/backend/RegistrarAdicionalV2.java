// Stand-in for the app's backend (tests and the start command): ws_pago/v1/registrar_adicional_v2, an
// additional charge (cobro adicional) on a loan from RegistrarAbonoFragment, also in its arrears mode
// (slctudCrdtoAdcnalEsMlta true: the charge collects the loan's arrears). Answers mensaje and impresion
// (header##body##footer##date, printed and shared as text).
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class RegistrarAdicionalV2 implements Endpoint {

    public static final String PATH = "ws_pago/v1/registrar_adicional_v2";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Solicitud sol = Solicitud.visible(req, req.param("slctud_crdto_id"));
        Integer tipoId = req.id("slctudCrdtoAdcnalTpoAdcnalId");
        State.Tipo tipo = tipoId == null ? null : s.tipoAdicional(tipoId);
        if (tipo == null) throw new Refused("El tipo de cobro adicional no existe");
        State.Adicional a = nuevo(req, req.valor("slctudCrdtoAdcnalVlor"), req.dia("slctudCrdtoAdcnalFcha"));
        a.solicitudId = sol.id;
        a.tipoId = tipo.id;
        a.atraso = Boolean.parseBoolean(req.param("slctudCrdtoAdcnalEsMlta"));
        s.adicionales.add(a);
        JsonObject o = Wire.ok(tipo.nombre + " registrado por " + RegistrarPago2.pesos(a.valor));
        o.addProperty("impresion", impresion(req, a));
        return o;
    }

    /** A charge of the amount on the day (today when blank); Refused when the amount is not above zero. */
    static State.Adicional nuevo(Request req, double valor, LocalDate dia) {
        if (valor <= 0) throw new Refused("El valor del cobro adicional debe ser mayor que cero");
        State.Adicional a = new State.Adicional();
        a.id = req.state.nextId(req.state.adicionales);
        a.usuarioId = req.usuario.id;
        a.fecha = dia == null ? LocalDate.now() : dia;
        a.valor = valor;
        return a;
    }

    /** The charge's receipt: client, loan, type, amount, collector. */
    static String impresion(Request req, State.Adicional a) {
        State s = req.state;
        State.Tipo tipo = s.tipoAdicional(a.tipoId);
        List<String> lineas = new ArrayList<>();
        lineas.add("Cliente: " + s.clienteDe(a).nombreCompleto());
        if (a.solicitudId != 0) lineas.add("Préstamo: " + a.solicitudId);
        lineas.add("Concepto: " + (tipo == null ? a.observacion : tipo.nombre) + (a.atraso ? " (atraso)" : ""));
        lineas.add("Valor: " + RegistrarPago2.pesos(a.valor));
        lineas.add("Cobrador: " + req.usuario.usuario);
        return RegistrarPago2.impresion(s, "Cobro adicional No. " + a.id, lineas, a.fecha.format(Wire.DIA));
    }
}
