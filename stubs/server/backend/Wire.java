// Stand-in for the app's backend (tests and the start command): the JSON shape of each state entity,
// with the keys and JSON types the app's ResponseParser reads (shared by every endpoint that sends it).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.Function;

public final class Wire {

    /** Dates as the app parses them: ISO without zone, a day as yyyy/MM/dd, a moment as yyyy/MM/dd HH:mm. */
    public static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    public static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    public static final DateTimeFormatter DIA_HORA = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");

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
        State.Empresa e = s.empresaDe(u);
        JsonObject o = new JsonObject();
        o.addProperty("usrioId", u.id);
        o.addProperty("usrioUsrio", u.usuario);
        o.addProperty("usrioRolEmprsaRolId", u.rolId);
        o.addProperty("usrioEstdoUsrio", u.activo ? 1 : 2);
        o.addProperty("estdoUsrioNombre", u.activo ? "Activo" : "Bloqueado");
        o.addProperty("emprsaNmbre", e.nombre);
        o.addProperty("emprsaSlug", e.slug);
        o.addProperty("emprsaOcltarCbro", e.ocultarCobro);
        o.addProperty("prsnaEmprsaId", e.id);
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

    /** ResponseParser.saveClientesAsync / parseClienteObject / parseCliente (an element of "clientes", or "cliente"). */
    public static JsonObject cliente(State s, State.Cliente c) {
        State.Tipo tipo = s.tipoCliente(c.tipoClienteId);
        State.Ruta ruta = s.ruta(c.rutaId);
        State.Figuras f = s.figurasCliente(c.id);
        JsonObject o = new JsonObject();
        o.addProperty("clntePrsnaId", c.id);
        o.addProperty("enmora", f.vencidas > 0);
        o.addProperty("prsnaNmbre", c.nombres);
        o.addProperty("prsnaAplldo", c.apellidos);
        o.addProperty("prsnaNmroIdntfccion", c.identificacion);
        o.addProperty("prsnaDrccion", c.direccion);
        o.addProperty("prsnaTlfnoCllar", c.celular);
        o.addProperty("prsnaTlfnoFjo", c.telefono);
        o.addProperty("prsnaCrreoElctrnco", c.correo);
        o.addProperty("prsnaCmpo3", c.foto == null ? "" : c.foto); // read without a null guard
        o.addProperty("prsnaDprtmnto", c.departamento);
        o.addProperty("prsnaDprtmntoNombre", c.departamento);
        o.addProperty("prsnaCdadNombre", c.ciudad);
        o.addProperty("emprsaNmbre", s.empresa.nombre);
        o.addProperty("tipoClnteEmprsaEmprsaId", s.empresa.id);
        o.addProperty("tipoClnteEmprsaTpoClnteId", c.tipoClienteId);
        o.addProperty("tpoNmbre", tipo == null ? "" : tipo.nombre); // read without a null guard
        o.addProperty("rtaId", c.rutaId);
        o.addProperty("rtaNmbre", ruta == null ? null : ruta.nombre);
        o.addProperty("clntePosicion", c.posicion);
        o.addProperty("clnteLttud", c.latitud);
        o.addProperty("clnteLngtud", c.longitud);
        o.addProperty("capitalPrestado", f.capital);
        o.addProperty("capitalPagado", f.capitalPagado);
        o.addProperty("capitalRestante", f.capitalRestante);
        o.addProperty("capitalInetereses", f.interesRestante); // shown as "saldo intereses"
        o.addProperty("saldo", f.saldo);
        o.addProperty("mora", f.saldoMora);
        o.addProperty("saldoMora", f.saldoMora);
        o.addProperty("multa", f.multa);
        o.addProperty("descuentoInteres", 0);
        o.addProperty("descuentoMora", 0);
        o.addProperty("proximaCuota", f.proximaCuota);
        o.addProperty("vencidas", f.vencidas);
        // Badge of the next payment date: red when overdue, orange when due today, green otherwise.
        LocalDate hoy = LocalDate.now();
        String css = f.vencidas > 0 ? "#e74c3c" : hoy.equals(f.proximaFecha) ? "#e67e22" : "#27ae60";
        o.addProperty("clnteFchaPrxmoPgoCss", css);
        o.addProperty("clnteFchaPrxmoPgoCssLtras", "#ffffff");
        o.addProperty("clnteFchaPrxmoPgoTxto", f.proximaFecha == null ? null : f.proximaFecha.format(DIA));
        // What RegistroClienteFragment edits: city (read back as prsnaCdad) and the company worked for.
        o.addProperty("prsnaCdad", c.ciudad);
        o.addProperty("prsnaEmprsaTrbja", c.empresaTrabajo);
        return o;
    }

    /** A loan as AdDetailFragment, ResponseParser.parseSolicitud and parseSolicitudesSincronizadas read it. */
    public static JsonObject solicitud(State s, State.Solicitud sol) {
        State.Cliente c = s.cliente(sol.clienteId);
        State.ModalidadPago m = s.modalidadPago(sol.modalidadId);
        State.Tipo v = s.valorizador(sol.valorizadorId);
        State.Figuras f = s.figuras(sol);
        boolean renovada = false;
        for (State.Solicitud other : s.solicitudes)
            if (!other.eliminada && Integer.valueOf(sol.id).equals(other.anteriorId)) renovada = true;
        JsonObject o = new JsonObject();
        o.addProperty("id", sol.id);
        o.addProperty("clntePrsnaId", sol.clienteId);
        o.addProperty("clnteId", sol.clienteId);
        o.addProperty("nombre", c.nombreCompleto());
        o.addProperty("direccion", c.direccion);
        o.addProperty("identificacion", c.identificacion);
        o.addProperty("fecha", sol.fecha.atStartOfDay().format(ISO));
        o.addProperty("fechaUltimaCuota", sol.cuotas.isEmpty() ? null
                : sol.cuotas.get(sol.cuotas.size() - 1).vencimiento.atStartOfDay().format(ISO));
        o.addProperty("valorSolicitud", sol.valor);
        o.addProperty("capital", sol.valor);
        o.addProperty("capitalOriginal", sol.valor);
        o.addProperty("slctdCrdtoRnvcionCptal", sol.capitalRenovado);
        o.addProperty("intereses", sol.interes);
        o.addProperty("interes", f.interesTotal);
        o.addProperty("total", f.total);
        o.addProperty("cuota", sol.cuotas.isEmpty() ? 0 : sol.cuotas.get(0).total);
        o.addProperty("plazo", sol.plazo);
        o.addProperty("pagadas", f.pagadas);
        o.addProperty("vencidas", f.vencidas);
        o.addProperty("pagos", f.pagado);
        o.addProperty("saldo", f.saldo);
        o.addProperty("capitalInetereses", f.interesRestante);
        o.addProperty("capitalPagado", f.capitalPagado);
        o.addProperty("capitalRestante", f.capitalRestante);
        o.addProperty("proximaCuota", f.proximaCuota);
        o.addProperty("mora", sol.mora != null ? sol.mora : f.saldoMora);
        o.addProperty("saldoMora", f.saldoMora);
        o.addProperty("porcentajeMora", 0);
        o.addProperty("multa", f.multa);
        o.addProperty("modalidad", m == null ? "" : m.nombre);
        o.addProperty("slctudCrdtoMdldadPgoId", sol.modalidadId);
        o.addProperty("valorizador", v == null ? "" : v.nombre);
        o.addProperty("vlrzdorId", sol.valorizadorId);
        o.addProperty("slctudCrdtoValorDiaSnstro", (int) sol.valorDiaSiniestro);
        o.addProperty("slctudCrdtoValorDiaSnstroDcmal", sol.valorDiaSiniestro);
        o.addProperty("slctudCrdtoDiasSnstro", sol.diasSiniestro);
        o.addProperty("slctudCrdtoAtrsoBrto", f.saldoMora);
        o.addProperty("slctudCrdtoAtrsoPgdo", 0);
        o.addProperty("slctudCrdtoAtrsoTtal", f.saldoMora);
        o.addProperty("slctudCrdtoAtrsoDiasAtrsdos", f.diasAtraso);
        o.addProperty("slctdCrdtoVlorUltmoPgo", f.ultimoPago);
        o.addProperty("fechaUltimoPagoTexto", f.fechaUltimoPago == null ? null : f.fechaUltimoPago.format(DIA_HORA));
        o.addProperty("estdoSlctudCrdtoNmbre", sol.eliminada ? "Eliminado" : f.saldo > 0.005 ? "Activo" : "Pagado");
        o.addProperty("slctdCrdtoRnvo", renovada);
        // LoanDetailFragment's "saldo actual": capital and interest still owed, overdue balance and days.
        o.addProperty("capitalPrestado", f.capitalRestante);
        o.addProperty("descuentoInteres", 0);
        o.addProperty("descuentoMora", 0);
        o.addProperty("diasMora", String.valueOf(f.diasAtraso));
        o.addProperty("slctudCrdtoSldoVncdo", f.saldoMora);
        return o;
    }

    /** The loan's installments with what was paid on each (LoanDetailFragment "saldos", ResponseParser.parseSaldos). */
    public static JsonArray saldos(State s, State.Solicitud sol) {
        State.Cliente c = s.cliente(sol.clienteId);
        State.Figuras f = s.figuras(sol);
        LocalDate hoy = LocalDate.now();
        JsonArray a = new JsonArray();
        for (int i = 0; i < sol.cuotas.size(); i++) {
            State.Cuota q = sol.cuotas.get(i);
            double debe = State.cents(q.total - f.pagadoCuota[i]);
            boolean vencida = debe > 0 && q.vencimiento.isBefore(hoy);
            JsonObject o = new JsonObject();
            o.addProperty("ctaId", q.id);
            o.addProperty("ctaSlctudCrdtoId", sol.id);
            o.addProperty("ctaNmro", q.numero);
            o.addProperty("ctaVncmnto", q.vencimiento.atStartOfDay().format(ISO));
            o.addProperty("ctaCptal", q.capital);
            o.addProperty("ctaIntresCrrnte", q.interes);
            o.addProperty("ctaCsto", 0);
            o.addProperty("ctaTtalPgar", q.total);
            o.addProperty("pgoCtaTtalPgar", f.pagadoCuota[i]);
            o.addProperty("mora", vencida ? debe : 0);
            o.addProperty("diasMora", vencida ? String.valueOf(java.time.temporal.ChronoUnit.DAYS.between(q.vencimiento, hoy)) : "0");
            o.addProperty("multaContabiliza", 0);
            o.addProperty("nombre", c.nombreCompleto());
            o.addProperty("celular", c.celular);
            o.addProperty("ctaAgrgda", q.agregada);
            a.add(o);
        }
        return a;
    }

    /** ResponseParser.parseNotasClientes (an element of "notaClientes"). */
    public static JsonObject nota(State s, State.Nota n) {
        State.Tipo tipo = null;
        for (State.Tipo t : s.tiposNota) if (t.id == n.tipoId) tipo = t;
        State.Cliente c = s.cliente(n.clienteId);
        JsonObject o = new JsonObject();
        o.addProperty("ntaClnteId", n.id);
        o.addProperty("ntaClnteClnteId", n.clienteId);
        o.addProperty("ntaClnteTxto", n.texto);
        o.addProperty("tpoNtaClnteId", n.tipoId);
        o.addProperty("tpoNtaClnteDscrpcion", tipo == null ? "" : tipo.nombre);
        o.addProperty("tpoNtaClnteCss", tipo == null ? null : tipo.css);
        o.addProperty("prsnaNmbre", c == null ? "" : c.nombreCompleto());
        o.addProperty("ntaClnteAgnda", n.fecha.withNano(0).format(ISO));
        o.addProperty("ntaClnteActva", n.activa);
        return o;
    }

    /** ResponseParser.parseRutas (an element of "rutas"): the route with the sums of its clients. */
    public static JsonObject ruta(State s, State.Ruta r) {
        List<State.Cliente> cs = s.clientesDeRuta(r.id);
        double prestado = 0, pagado = 0, restante = 0, saldo = 0, intereses = 0, mora = 0, proximas = 0;
        int vencidas = 0;
        for (State.Cliente c : cs) {
            State.Figuras f = s.figurasCliente(c.id);
            prestado += f.capital;
            pagado += f.capitalPagado;
            restante += f.capitalRestante;
            saldo += f.saldo;
            intereses += f.interesRestante;
            mora += f.saldoMora;
            proximas += f.proximaCuota;
            vencidas += f.vencidas;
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
        o.addProperty("descuentoInteres", 0);
        o.addProperty("saldo", saldo);
        o.addProperty("intereses", intereses);
        o.addProperty("mora", mora);
        o.addProperty("proximasCuotas", proximas);
        o.addProperty("saldoMora", mora);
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
        o.addProperty("prsnaNmroIdntfccion", u.identificacion == null ? "" : u.identificacion);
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
        o.addProperty("bseFcha", b.fecha + " 00:00");
        return o;
    }

    /** ResponseParser.parseGastos (an element of "gastos"). */
    public static JsonObject gasto(State s, State.Gasto g) {
        State.Tipo tipo = null;
        for (State.Tipo t : s.tiposGasto) if (t.id == g.tipoGastoId) tipo = t;
        String nombre = tipo == null ? "" : tipo.nombre;
        JsonObject o = new JsonObject();
        o.addProperty("gstoId", g.id);
        o.addProperty("gstoFcha", g.fecha + "T00:00:00");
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

    // ---- loans: simulation, summary sheet, cancellations ----

    /** An installment of RegistrarPrestamoFragment's simulation (an element of jxSolicitudCreditoVista.cuotas). */
    public static JsonObject cuotaSimulada(State.Cuota q) {
        JsonObject o = new JsonObject();
        o.addProperty("ctaCptal", q.capital);
        o.addProperty("fecha", q.vencimiento.format(DIA));
        o.addProperty("ctaTtalPgar", q.total);
        o.addProperty("ctaIntresCrrnte", q.interes);
        return o;
    }

    /**
     * A row of LoanSummaryFragment's sheet (ResponseParser.parseDetalles, "fichaCredito"): two installments
     * side by side (n and n + half), each with its due date, what was paid on it and the balance left after it.
     */
    public static JsonObject fichaCredito(State.Solicitud sol, State.Figuras f, int primera, int segunda) {
        JsonObject o = new JsonObject();
        int[] cuotas = {primera, segunda};
        for (int k = 0; k < 2; k++) {
            int i = cuotas[k];
            boolean hay = i < sol.cuotas.size();
            double saldo = f.total;
            for (int j = 0; hay && j <= i; j++) saldo -= f.pagadoCuota[j];
            o.addProperty("contador" + (k + 1), hay ? sol.cuotas.get(i).numero : 0);
            o.addProperty("fecha" + (k + 1), hay ? sol.cuotas.get(i).vencimiento.format(DIA) : "");
            o.addProperty("recaudo" + (k + 1), hay ? f.pagadoCuota[i] : 0);
            o.addProperty("saldo" + (k + 1), hay ? State.cents(saldo) : 0);
        }
        return o;
    }

    /** A day of CancelacionesFragment (ResponseParser.parseCancelacionesDia, "cancelacionDia"). */
    public static JsonObject cancelacionDia(LocalDate dia, int creditos, double pagado) {
        JsonObject o = new JsonObject();
        o.addProperty("fecha", dia.format(DIA));
        o.addProperty("cantidadCreditos", creditos);
        o.addProperty("cnclcnVlorPgo", State.cents(pagado));
        return o;
    }

    /** A loan paid off, as CancelledCreditsFragment reads it ("cancelaciones"). */
    public static JsonObject cancelacion(State s, State.Solicitud sol, LocalDate dia) {
        JsonObject o = new JsonObject();
        o.addProperty("clnteId", sol.clienteId);
        o.addProperty("prsnaNmbre", s.cliente(sol.clienteId).nombreCompleto());
        o.addProperty("cnclcnFchaTexto", dia.format(DIA));
        o.addProperty("cnclcnVlorPgo", s.figuras(sol).pagado);
        return o;
    }

    /** ReferenciasFragment.updateReferencias (an element of "referenciaClientes"). */
    public static JsonObject referencia(State.Referencia r) {
        JsonObject o = new JsonObject();
        o.addProperty("prsnaNmbre", r.nombre);
        o.addProperty("prsnaTlfnoCllar", r.celular);
        o.addProperty("prsnaDrccion", r.direccion);
        o.addProperty("prsnaCmpo3", r.foto);
        return o;
    }

    // ---- payments and charges ----

    /** A day as ResponseParser reads it where it tries only its ISO patterns with a zone (ctaVncmnto of pagos and saldoCuota). */
    public static String isoZona(LocalDate dia) {
        return dia.atStartOfDay(java.time.ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"));
    }

    /** ResponseParser.parsePagos (an element of "pagos"): a payment with its parts and the balance left after it. */
    public static JsonObject pago(State s, State.Aplicado a) {
        State.Cliente c = s.cliente(a.solicitud.clienteId);
        State.Usuario u = s.usuario(a.pago.usuarioId);
        State.Cuota q = a.cuotas.isEmpty() ? a.solicitud.cuotas.get(a.solicitud.cuotas.size() - 1) : a.cuotas.get(0);
        JsonObject o = new JsonObject();
        o.addProperty("pgoCtaId", a.pago.id);
        o.addProperty("ctaSlctudCrdtoId", a.solicitud.id);
        o.addProperty("pgoCtaCtaId", q.id);
        o.addProperty("ctaVncmnto", isoZona(q.vencimiento));
        o.addProperty("pgoCtaCptal", a.capital);
        o.addProperty("pgoCtaIntres", a.interes);
        o.addProperty("pgoCtaIntresMra", a.pago.descuento);
        o.addProperty("pgoCtaCsto", 0);
        o.addProperty("pgoCtaTtalPgar", a.pago.valor);
        o.addProperty("pgoCtaSldo", a.saldo);
        o.addProperty("pgoCtaFchaPgo", a.pago.fecha.withNano(0).format(ISO));
        o.addProperty("prsnaNmroIdntfccion", c.identificacion);
        o.addProperty("prsnaNmbre", c.nombreCompleto());
        o.addProperty("usrioUsrio", u == null ? "" : u.usuario);
        return o;
    }

    /** ResponseParser.parseAdicionalesSolicitud (an element of "adicionalesSolicitud"). */
    public static JsonObject adicional(State s, State.Adicional a) {
        State.Cliente c = s.clienteDe(a);
        State.Tipo tipo = s.tipoAdicional(a.tipoId);
        State.Usuario u = s.usuario(a.usuarioId);
        JsonObject o = new JsonObject();
        o.addProperty("slctudCrdtoAdcnalId", a.id);
        o.addProperty("clnteEmprsaId", s.empresa.id);
        o.addProperty("clnteHbltdo", true);
        o.addProperty("clnteRtaId", c.rutaId);
        o.addProperty("tipoAdicionalNmbre", tipo == null ? a.observacion : tipo.nombre);
        o.addProperty("prsnaNmbre", c.nombreCompleto());
        o.addProperty("slctudCrdtoAdcnalFcha", a.fecha.format(DIA));
        o.addProperty("slctudCrdtoAdcnalVlor", a.valor);
        o.addProperty("usrioUsrio", u == null ? "" : u.usuario);
        return o;
    }
}
