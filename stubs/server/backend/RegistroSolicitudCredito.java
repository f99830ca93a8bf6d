// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/registro_solicitud_credito,
// RegistrarPrestamoFragment's loan for a client: guardar=N only simulates it (the installments State.cuotas
// computes from the amount, interest, term, payment mode and first due date), guardar=S also registers it
// with those installments. id_solicitud_anterior names the loan a renewal renews ("null" when none).
package backend;

import com.google.gson.JsonObject;

public class RegistroSolicitudCredito implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/registro_solicitud_credito";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Solicitud sol = new State.Solicitud();
        sol.clienteId = Cliente.visible(req, req.param("slctud_crdto_clnte_prsna_id")).id;
        sol.usuarioId = req.usuario.id;
        sol.fecha = req.dia("fecha");
        sol.valor = numero(req, "slctud_crdto_vlor");
        sol.interes = numero(req, "slctud_crdto_intres_vlor");
        sol.plazo = (int) numero(req, "slctud_crdto_plazo");
        sol.modalidadId = (int) numero(req, "slctud_crdto_mdldad_pgo_id");
        sol.valorizadorId = (int) numero(req, "vlrzdor_emprsa_vlrzdor_id");
        sol.valorDiaSiniestro = numero(req, "slctud_crdto_valor_dia_snstro");
        sol.diasSiniestro = (int) numero(req, "slctud_crdto_dias_snstro");
        for (State.Tipo t : s.tiposSolicitud) if (t.nombre.equalsIgnoreCase(String.valueOf(req.param("tipo")).trim())) sol.tipoSolicitudId = t.id;
        if (sol.fecha == null || sol.valor <= 0 || sol.plazo <= 0 || s.modalidadPago(sol.modalidadId) == null)
            throw new Refused("Fecha, valor, plazo y modalidad de pago son requeridos");
        String anterior = req.param("id_solicitud_anterior");
        if (anterior != null && !anterior.isBlank() && !anterior.equals("null")) {
            sol.anteriorId = Solicitud.visible(req, anterior).id;
            sol.capitalRenovado = sol.valor;
        }
        boolean guardar = "S".equals(req.param("guardar"));
        if (guardar) sol.id = s.nextId(s.solicitudes);
        sol.cuotas = s.cuotas(sol, req.dia("fechaPrimerCuota"));
        if (guardar) s.solicitudes.add(sol);

        JsonObject o = Wire.ok(guardar ? "Préstamo " + sol.id + " registrado" : null);
        JsonObject vista = new JsonObject();
        vista.add("cuotas", Wire.array(sol.cuotas, Wire::cuotaSimulada));
        o.add("jxSolicitudCreditoVista", vista);
        return o;
    }

    /** The field as a number; blank is 0. */
    static double numero(Request req, String key) {
        String v = req.param(key);
        try {
            return v == null || v.isBlank() ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Refused("Valor no válido en " + key + ": " + v);
        }
    }
}
