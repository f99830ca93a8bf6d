// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/descargar_comprobante_cliente,
// the client's (clnte_id) statement: a PDF made from its loans, their figures today and their payments,
// served by the replacement; "comprobante" is its address (AdDetailFragment downloads and shares it), or,
// asked with mostrartodos (ClientListFragment.loadReceipt, from a client card), the statement as a Base64 PNG.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

public class DescargarComprobanteCliente implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/descargar_comprobante_cliente";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        Integer id = req.id("clnte_id"); // a deleted client's too: the restore screen's cards share it
        State.Cliente c = id == null ? null : s.cliente(id);
        if (!s.puedeVer(req.usuario, c)) throw new Refused("El cliente no existe o no está en sus rutas");
        List<String> lineas = new ArrayList<>();
        lineas.add(s.empresa.nombre);
        lineas.add("Cliente: " + c.nombreCompleto() + "  Identificación: " + c.identificacion);
        lineas.add("Dirección: " + c.direccion + "  Celular: " + c.celular);
        for (State.Solicitud sol : s.solicitudesDe(c.id)) {
            State.Figuras f = s.figuras(sol);
            State.ModalidadPago m = s.modalidadPago(sol.modalidadId);
            lineas.add("");
            lineas.add("Préstamo " + sol.id + " del " + sol.fecha.format(Wire.DIA) + ": " + pesos(sol.valor) + " al "
                    + String.format(Locale.ROOT, "%.2f", sol.interes) + "%, " + sol.plazo + " cuotas " + (m == null ? "" : m.nombre));
            lineas.add("Total " + pesos(f.total) + "  Pagado " + pesos(f.pagado) + "  Saldo " + pesos(f.saldo)
                    + "  Cuotas vencidas " + f.vencidas);
            for (State.Pago p : s.pagosDe(sol.id))
                lineas.add("    Pago " + p.fecha.format(Wire.DIA_HORA) + "  " + pesos(p.valor));
        }
        State.Figuras total = s.figurasCliente(c.id);
        lineas.add("");
        lineas.add("Saldo total " + pesos(total.saldo) + "  Próxima cuota " + pesos(total.proximaCuota));
        String nombre = "estado-cliente-" + c.id + "-" + System.currentTimeMillis() + ".pdf";
        JsonObject o = Wire.ok("Estado de cuenta de " + c.nombreCompleto());
        if (req.param("mostrartodos") != null) // the client list's card, which shows the statement as an image and shares it
            o.addProperty("comprobante", Base64.getEncoder().encodeToString(Documento.png("Estado de cuenta", lineas)));
        else
            o.addProperty("comprobante", Documento.publicar(req, nombre, Documento.pdf("Estado de cuenta", lineas)));
        return o;
    }

    static String pesos(double v) {
        return String.format(Locale.ROOT, "$%,.2f", v);
    }
}
