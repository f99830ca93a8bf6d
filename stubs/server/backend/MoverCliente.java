// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/mover_cliente, moves a
// client (clnte_prsna_id) to the collector whose route code is codigo (the code ConfiguracionFragment
// shows: the user's id followed by the company's), onto the first route that collector works.
package backend;

import com.google.gson.JsonObject;

public class MoverCliente implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/mover_cliente";

    @Override
    public JsonObject answer(Request req) {
        State.Cliente c = Cliente.visible(req, req.param("clnte_prsna_id"));
        String codigo = req.param("codigo") == null ? "" : req.param("codigo").trim();
        State.Usuario destino = null;
        for (State.Usuario u : req.state.deEmpresa(req.state.usuarios, req.empresa))
            if (codigo.equals(u.id + "" + req.empresa.id) && u.activo && !u.rutas.isEmpty()) destino = u;
        if (destino == null) throw new Refused("El código " + codigo + " no es de un cobrador con ruta");
        State.Ruta ruta = req.state.ruta(destino.rutas.get(0));
        c.rutaId = ruta.id;
        return Wire.ok(c.nombreCompleto() + " trasladado a " + destino.nombres + " (" + ruta.nombre + ")");
    }
}
