// Stand-in for the app's backend (tests and the start command): the JSON shape of each state entity,
// with the keys and JSON types the app's ResponseParser reads (shared by every endpoint that sends it).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Function;

public final class Wire {

    private Wire() {
    }

    public static <T> JsonArray array(List<T> items, Function<T, JsonObject> shape) {
        JsonArray a = new JsonArray();
        for (T t : items) a.add(shape.apply(t));
        return a;
    }

    /** {"error":true,"mensaje":...}: every failure the app shows. */
    public static JsonObject error(String mensaje) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("mensaje", mensaje);
        return o;
    }

    /** {"error":false,"mensaje":...}: start of every successful answer. */
    public static JsonObject ok(String mensaje) {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        o.addProperty("mensaje", mensaje);
        return o;
    }

    /** ResponseParser.parseUsuario ("usuario"). */
    public static JsonObject usuario(State s, State.Usuario u) {
        JsonObject o = new JsonObject();
        o.addProperty("usrioId", u.id);
        o.addProperty("usrioUsrio", u.usuario);
        o.addProperty("usrioRolEmprsaRolId", u.rolId);
        o.addProperty("usrioEstdoUsrio", u.activo ? 1 : 2);
        o.addProperty("estdoUsrioNombre", u.activo ? "Activo" : "Bloqueado");
        o.addProperty("emprsaNmbre", s.empresa.nombre);
        o.addProperty("emprsaSlug", s.empresa.slug);
        o.addProperty("emprsaOcltarCbro", s.empresa.ocultarCobro);
        o.addProperty("prsnaEmprsaId", s.empresa.id);
        o.addProperty("prsnaNmbre", u.nombres);
        o.addProperty("prsnaAplldo", u.apellidos);
        o.addProperty("prsnaNmroIdntfccion", u.identificacion);
        o.addProperty("prsnaCrreoElctrnco", u.correo);
        o.addProperty("prsnaTlfnoCllar", u.celular);
        o.addProperty("prsnaTlfnoFjo", u.telefono);
        o.addProperty("prsnaDrccion", u.direccion);
        o.addProperty("prsnaDprtmnto", u.departamento);
        o.addProperty("prsnaCmpo3", u.foto);
        return o;
    }

    /** ResponseParser.saveMenus ("menus"), as shown to the given user's role. */
    public static JsonObject menu(State s, State.Menu m, State.Usuario u) {
        State.Rol rol = s.rol(u.rolId);
        JsonObject o = new JsonObject();
        o.addProperty("emprsaSlug", s.empresa.slug);
        o.addProperty("mdloEmprsaEmprsaId", s.empresa.id);
        o.addProperty("mdloEmprsaMdloId", m.id);
        o.addProperty("mdloEmprsaAlias", m.alias);
        o.addProperty("mdloNmbre", m.nombre);
        o.addProperty("mdloEmprsaLogo", m.logo);
        o.addProperty("mdloOrden", m.orden);
        o.addProperty("mdloEmprsaMvil", m.movil);
        o.addProperty("rolId", u.rolId);
        o.addProperty("rolNombre", rol == null ? null : rol.nombre);
        return o;
    }

    /** ResponseParser.saveClientesAsync / parseClienteObject (an element of "clientes"). */
    public static JsonObject cliente(State s, State.Cliente c) {
        State.Tipo tipo = s.tipoCliente(c.tipoClienteId);
        State.Ruta ruta = s.ruta(c.rutaId);
        JsonObject o = new JsonObject();
        o.addProperty("clntePrsnaId", c.id);
        o.addProperty("enmora", c.vencidas > 0);
        o.addProperty("prsnaNmbre", c.nombres);
        o.addProperty("prsnaAplldo", c.apellidos);
        o.addProperty("prsnaNmroIdntfccion", c.identificacion);
        o.addProperty("prsnaDrccion", c.direccion);
        o.addProperty("prsnaTlfnoCllar", c.celular);
        o.addProperty("prsnaTlfnoFjo", c.telefono);
        o.addProperty("prsnaCrreoElctrnco", c.correo);
        o.addProperty("prsnaCmpo3", c.foto == null ? "" : c.foto); // read without a null guard
        o.addProperty("emprsaNmbre", s.empresa.nombre);
        o.addProperty("tipoClnteEmprsaEmprsaId", s.empresa.id);
        o.addProperty("tipoClnteEmprsaTpoClnteId", c.tipoClienteId);
        o.addProperty("tpoNmbre", tipo == null ? "" : tipo.nombre); // read without a null guard
        o.addProperty("rtaId", c.rutaId);
        o.addProperty("rtaNmbre", ruta == null ? null : ruta.nombre);
        o.addProperty("clntePosicion", c.posicion);
        o.addProperty("capitalPrestado", c.capitalPrestado);
        o.addProperty("capitalPagado", c.capitalPagado);
        o.addProperty("capitalRestante", c.capitalRestante);
        o.addProperty("capitalInetereses", c.capitalPrestado + c.intereses);
        o.addProperty("saldo", c.saldo);
        o.addProperty("mora", c.mora);
        o.addProperty("saldoMora", c.saldoMora);
        o.addProperty("proximaCuota", c.proximaCuota);
        o.addProperty("vencidas", c.vencidas);
        return o;
    }

    /** ResponseParser.parseRutas (an element of "rutas"): the route with the sums of its clients. */
    public static JsonObject ruta(State s, State.Ruta r) {
        List<State.Cliente> cs = s.clientesDeRuta(r.id);
        double prestado = 0, pagado = 0, restante = 0, descuento = 0, saldo = 0, intereses = 0, mora = 0,
                proximas = 0, saldoMora = 0;
        int vencidas = 0;
        for (State.Cliente c : cs) {
            prestado += c.capitalPrestado;
            pagado += c.capitalPagado;
            restante += c.capitalRestante;
            descuento += c.descuentoInteres;
            saldo += c.saldo;
            intereses += c.intereses;
            mora += c.mora;
            proximas += c.proximaCuota;
            saldoMora += c.saldoMora;
            vencidas += c.vencidas;
        }
        JsonObject o = new JsonObject();
        o.addProperty("rtaId", r.id);
        o.addProperty("rtaNmbre", r.nombre);
        o.addProperty("rtaEmprsaId", s.empresa.id);
        o.addProperty("emprsaNmbre", s.empresa.nombre);
        o.addProperty("cantidadClientes", cs.size());
        o.addProperty("capitalPrestado", prestado);
        o.addProperty("capitalPagado", pagado);
        o.addProperty("capitalRestante", restante);
        o.addProperty("descuentoInteres", descuento);
        o.addProperty("saldo", saldo);
        o.addProperty("intereses", intereses);
        o.addProperty("mora", mora);
        o.addProperty("proximasCuotas", proximas);
        o.addProperty("saldoMora", saldoMora);
        o.addProperty("vencidas", vencidas);
        return o;
    }

    /** ResponseParser.saveTiposClientes / parseTiposClientes ("tipoclientes"). */
    public static JsonObject tipoCliente(State s, State.Tipo t) {
        JsonObject o = new JsonObject();
        o.addProperty("tipoClnteEmprsaEmprsaId", s.empresa.id);
        o.addProperty("emprsaNmbre", s.empresa.nombre);
        o.addProperty("tipoClnteEmprsaTpoClnteId", t.id);
        o.addProperty("tpoNmbre", t.nombre);
        return o;
    }

    /** ResponseParser.saveModalidadesPago ("modalidadpagos"). */
    public static JsonObject modalidadPago(State.ModalidadPago m) {
        JsonObject o = new JsonObject();
        o.addProperty("mdldadPgoId", m.id);
        o.addProperty("mdldadPgoNmbre", m.nombre);
        o.addProperty("mdldadPgoNmroDias", m.dias);
        o.addProperty("mdldadPgoOrden", m.orden);
        return o;
    }

    /** ResponseParser.saveValorizadores ("valorizadores"). */
    public static JsonObject valorizador(State s, State.Tipo v) {
        JsonObject o = new JsonObject();
        o.addProperty("vlrzdorId", v.id);
        o.addProperty("vlrzdorNmbre", v.nombre);
        o.addProperty("vlrzdorEmprsaEmprsaId", s.empresa.id);
        o.addProperty("vlrzdorOrden", v.orden);
        return o;
    }

    /** ResponseParser.saveFavoritos ("favoritos"). */
    public static JsonObject favorito(State.Favorito f) {
        JsonObject o = new JsonObject();
        o.addProperty("clnteFvrtoId", f.id);
        o.addProperty("clnteFvrtoUsrioId", f.usuarioId);
        o.addProperty("clnteFvrtoClnteId", f.clienteId);
        return o;
    }

    /** ResponseParser.saveTiposSolicitud ("tipoSolicitudes"). */
    public static JsonObject tipoSolicitud(State.Tipo t) {
        JsonObject o = new JsonObject();
        o.addProperty("tpoSlctudCrdtoId", t.id);
        o.addProperty("tpoSlctudCrdtoNmbre", t.nombre);
        return o;
    }

    /** ResponseParser.parseTiposGasto ("tipoGasto"). */
    public static JsonObject tipoGasto(State s, State.Tipo t) {
        JsonObject o = new JsonObject();
        o.addProperty("tpoGstoId", t.id);
        o.addProperty("tpoGstoNmbre", t.nombre);
        o.addProperty("tpoGstoEmprsaId", s.empresa.id);
        return o;
    }

    /** ResponseParser.parseTiposNota ("tipoNotaClientes"). */
    public static JsonObject tipoNota(State.Tipo t) {
        JsonObject o = new JsonObject();
        o.addProperty("tpoNtaClnteId", t.id);
        o.addProperty("tpoNtaClnteDscrpcion", t.nombre);
        return o;
    }

    /** ResponseParser.parseTiposAdicionales ("tipoAdicional"). */
    public static JsonObject tipoAdicional(State.Tipo t) {
        JsonObject o = new JsonObject();
        o.addProperty("tpoAdcnalId", t.id);
        o.addProperty("tipoAdicionalNmbre", t.nombre);
        return o;
    }

    /** ResponseParser.parseOrigenesTransaccion ("origenTransaccion"). */
    public static JsonObject origenTransaccion(State.OrigenTransaccion t) {
        JsonObject o = new JsonObject();
        o.addProperty("orgenTrnsccionId", t.id);
        o.addProperty("orgenTrnsccionOrden", t.orden);
        o.addProperty("orgenTrnsccionNmbre", t.nombre);
        o.addProperty("orgenTrnsccionCss", t.css);
        o.addProperty("orgenTrnsccionCssLtras", t.cssLetras);
        return o;
    }

    /** ResponseParser.saveOrdenadores ("ordenadorCliente"). */
    public static JsonObject ordenador(State.Ordenador t) {
        JsonObject o = new JsonObject();
        o.addProperty("ordndorId", t.id);
        o.addProperty("ordndorCtgria", t.categoria);
        o.addProperty("ordndorDscrpcion", t.descripcion);
        o.addProperty("ordndorVlor", t.valor);
        return o;
    }

    /** UsuarioFragment.mostrarUsuarios (an element of "usuarios"): a user with his role and routes. */
    public static JsonObject usuarioLista(State s, State.Usuario u) {
        State.Rol rol = s.rol(u.rolId);
        StringBuilder rutas = new StringBuilder();
        for (int id : u.rutas) {
            State.Ruta r = s.ruta(id);
            if (r != null) rutas.append(rutas.length() > 0 ? ", " : "").append(r.nombre);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("prsnaNmbre", (u.nombres + " " + u.apellidos).trim());
        o.addProperty("usrioUsrio", u.usuario);
        o.addProperty("prsnaNmroIdntfccion", u.identificacion);
        o.addProperty("rolNombre", rol == null ? "" : rol.nombre);
        o.addProperty("ruta", rutas.length() == 0 ? null : rutas.toString());
        o.addProperty("prsnaCrreoElctrnco", u.correo);
        o.addProperty("estdoUsrioNombre", u.activo ? "Activo" : "Bloqueado");
        return o;
    }

    /** ResponseParser.parseBases (an element of "bases"). */
    public static JsonObject base(State s, State.Base b) {
        JsonObject o = new JsonObject();
        o.addProperty("bseId", b.id);
        o.addProperty("bseEmprsaId", s.empresa.id);
        o.addProperty("bseNmbre", b.nombre);
        o.addProperty("bseVlor", b.valor);
        o.addProperty("bseFcha", s.fecha(b.dia) + " 00:00");
        return o;
    }

    /** ResponseParser.parseGastos (an element of "gastos"). */
    public static JsonObject gasto(State s, State.Gasto g) {
        State.Tipo tipo = null;
        for (State.Tipo t : s.tiposGasto) if (t.id == g.tipoGastoId) tipo = t;
        String nombre = tipo == null ? "" : tipo.nombre;
        JsonObject o = new JsonObject();
        o.addProperty("gstoId", g.id);
        o.addProperty("gstoFcha", s.fecha(g.dia) + "T00:00:00");
        o.addProperty("gstoNmbre", nombre);
        o.addProperty("gstoTpoGstoId", g.tipoGastoId);
        o.addProperty("gstoVlor", g.valor);
        o.addProperty("tpoGstoNmbre", nombre);
        o.addProperty("tpoGstoEmprsaId", s.empresa.id);
        return o;
    }

    /** ResponseParser.parseProductos (an element of "listaProductos"). */
    public static JsonObject producto(State.Producto p) {
        JsonObject o = new JsonObject();
        o.addProperty("prdctoId", p.id);
        o.addProperty("prdctoRfrncia", p.referencia);
        o.addProperty("prdctoRfrncia1", p.codigo);
        o.addProperty("prdctoRfrncia3", p.imagen);
        o.addProperty("prdctoCrctrstcas", p.caracteristicas);
        return o;
    }

    /** RegistrarProductoFragment.parsearProductos (an element of "productoTipoCliente"): a price on a price list. */
    public static JsonObject precio(State s, State.Precio p) {
        State.Tipo tipo = s.tipoCliente(p.tipoClienteId);
        JsonObject o = new JsonObject();
        o.addProperty("tipoClnteEmprsaTpoClnteId", p.tipoClienteId);
        o.addProperty("tpoNmbre", tipo == null ? "" : tipo.nombre);
        o.addProperty("prdctoTpoClnteVlor", p.valor);
        return o;
    }
}
