// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/registrar_cliente, creates
// a client on a route the user works (clnte_prsna_id empty) or updates one (RegistroClienteFragment), and
// answers the saved client ("cliente").
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;

public class RegistrarCliente implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/registrar_cliente";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        String id = text(req, "clnte_prsna_id");
        State.Cliente c = id.isEmpty() ? new State.Cliente() : Cliente.visible(req, id);
        String ruta = text(req, "clnteRtaId");
        if (!ruta.isEmpty() || id.isEmpty()) {
            State.Ruta r = null;
            for (State.Ruta x : s.rutasDe(req.usuario)) if (String.valueOf(x.id).equals(ruta)) r = x;
            if (r == null) throw new Refused("Seleccione una ruta de las que trabaja");
            c.rutaId = r.id;
        }
        if (text(req, "prsna_nmbre").isEmpty()) throw new Refused("El nombre del cliente es requerido");
        c.nombres = text(req, "prsna_nmbre");
        c.apellidos = text(req, "prsna_aplldo");
        c.identificacion = text(req, "prsna_nmro_idntfccion");
        c.celular = text(req, "prsna_tlfno_cllar");
        c.correo = text(req, "prsna_crreo_elctrnco");
        c.direccion = text(req, "prsna_drccion");
        c.empresaTrabajo = text(req, "prsna_emprsa_trbja");
        c.ciudad = text(req, "prsna_cdad");
        c.departamento = text(req, "prsna_dprtmnto");
        c.foto = text(req, "prsna_cmpo_3");
        if (text(req, "clnte_tpo_clnte_id").matches("\\d+")) c.tipoClienteId = Integer.parseInt(text(req, "clnte_tpo_clnte_id"));
        c.dias.clear();
        for (String d : text(req, "clienteDias").split(",")) if (d.trim().matches("\\d+")) c.dias.add(Integer.valueOf(d.trim()));
        String posicion = text(req, "clntePosicion");
        if (posicion.matches("\\d+")) {
            c.posicion = Integer.parseInt(posicion);
        } else if (id.isEmpty()) {
            for (State.Cliente o : s.clientesDeRuta(c.rutaId)) c.posicion = Math.max(c.posicion, o.posicion);
            c.posicion++;
        }
        if (id.isEmpty()) {
            c.id = s.nextId(s.clientes);
            c.creado = LocalDate.now();
            s.clientes.add(c);
        }
        JsonObject o = Wire.ok(id.isEmpty() ? "Cliente registrado" : "Cliente actualizado");
        o.add("cliente", Wire.cliente(s, c));
        return o;
    }

    private static String text(Request req, String key) {
        String v = req.param(key);
        return v == null ? "" : v.trim();
    }
}
