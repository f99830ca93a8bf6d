// Stand-in for the app's backend (tests and the start command): ws_pago/v1/eliminar_pago, voids the
// payment pgoCtaId (PagoDetalleFragment's delete button, which HomeActivity shows to the administrator
// only; others are refused here too). The loan's balance and installments are restored with it.
package backend;

import com.google.gson.JsonObject;

public class EliminarPago implements Endpoint {

    public static final String PATH = "ws_pago/v1/eliminar_pago";

    @Override
    public JsonObject answer(Request req) {
        if (req.usuario.rolId != 1) throw new Refused("Solo el administrador puede anular pagos");
        State.Pago p = pago(req);
        req.state.pagos.remove(p);
        return Wire.ok("Pago No. " + p.id + " anulado; saldo del préstamo "
                + RegistrarPago2.pesos(req.state.figuras(req.state.solicitud(p.solicitudId)).saldo));
    }

    /** The payment pgoCtaId names, on a loan the user may see; else Refused. */
    static State.Pago pago(Request req) {
        Integer id = req.id("pgoCtaId");
        for (State.Pago p : req.state.pagos)
            if (id != null && p.id == id) {
                Solicitud.visible(req, String.valueOf(p.solicitudId));
                return p;
            }
        throw new Refused("El pago no existe");
    }
}
