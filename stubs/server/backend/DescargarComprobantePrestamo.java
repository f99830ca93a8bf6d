// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/descargar_comprobante_prestamo,
// a loan's receipt (LoanDetailFragment sends slctud_crdto_id, LoanSummaryFragment id) as a PDF the
// replacement serves: the loan, its figures and its installments with what was paid on each.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DescargarComprobantePrestamo implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/descargar_comprobante_prestamo";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        String id = req.param("slctud_crdto_id");
        State.Solicitud sol = Solicitud.visible(req, id != null ? id : req.param("id"));
        State.Cliente c = s.cliente(sol.clienteId);
        State.Figuras f = s.figuras(sol);
        List<String> lineas = new ArrayList<>();
        lineas.add("Cliente: " + c.nombreCompleto() + "  " + c.identificacion);
        lineas.add("Fecha: " + sol.fecha.format(Wire.DIA) + "  Valor: " + sol.valor + "  Interés: " + sol.interes + "%");
        lineas.add("Total: " + f.total + "  Pagado: " + f.pagado + "  Saldo: " + f.saldo + "  Vencidas: " + f.vencidas);
        for (int i = 0; i < sol.cuotas.size(); i++) {
            State.Cuota q = sol.cuotas.get(i);
            lineas.add("#" + q.numero + "  " + q.vencimiento.format(Wire.DIA) + "  cuota " + q.total + "  pagado " + f.pagadoCuota[i]);
        }
        String titulo = "Comprobante del préstamo " + sol.id;
        JsonObject o = Wire.ok(titulo);
        o.addProperty("comprobante", Documento.publicar(req, "prestamo-" + sol.id + ".pdf", Documento.pdf(titulo, lineas)));
        return o;
    }
}
