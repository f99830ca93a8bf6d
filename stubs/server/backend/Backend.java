// Stand-in for the app's backend, for the tests and the start command: an HTTP server on 127.0.0.1
// (JDK com.sun.net.httpserver) answering the app's POST ws_<service>/v1/<name> requests from state
// held in memory (seeded from stubs/server/seed.json, or -Dbackend.seed=<file>).
// Run on its own: java -cp <classes>:<gson jar> backend.Backend [port]   (default port 8089)
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Backend {

    public static final int DEFAULT_PORT = 8089;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The server's data; endpoints change it, tests read it (synchronize on it while the server runs). */
    public final State state;

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    private Backend(State state, int port) throws IOException {
        this.state = state;
        // One line per endpoint: the path the app posts to (RemoteApi), and its handler.
        endpoints.put(Autenticacion.PATH, new Autenticacion());
        endpoints.put(ListaClientes.PATH, new ListaClientes());
        endpoints.put(SolicitudesBackground.PATH, new SolicitudesBackground());
        endpoints.put(Cliente.PATH, new Cliente());
        endpoints.put(RegistrarClienteFavorito.PATH, new RegistrarClienteFavorito());
        endpoints.put(ActualizarPosicionV2.PATH, new ActualizarPosicionV2());
        endpoints.put(Solicitud.PATH, new Solicitud());
        endpoints.put(RegistroEmpresa.PATH, new RegistroEmpresa());
        endpoints.put(ActualizarPerfil.PATH, new ActualizarPerfil());
        endpoints.put(Backup.PATH, new Backup());
        endpoints.put(Usuarios.PATH, new Usuarios());
        endpoints.put(EliminarUsuario.PATH, new EliminarUsuario());
        endpoints.put(CambiarClave.PATH, new CambiarClave());
        endpoints.put(RegistrarUsuario.PATH, new RegistrarUsuario());
        endpoints.put(SubirImagen.PATH, new SubirImagen());
        endpoints.put(Bases.PATH, new Bases());
        endpoints.put(RegistrarBase.PATH, new RegistrarBase());
        endpoints.put(EliminarBase.PATH, new EliminarBase());
        endpoints.put(Gastos.PATH, new Gastos());
        endpoints.put(RegistrarGasto.PATH, new RegistrarGasto());
        endpoints.put(EliminarGasto.PATH, new EliminarGasto());
        endpoints.put(ListaRuta.PATH, new ListaRuta());
        endpoints.put(RegistrarRuta.PATH, new RegistrarRuta());
        endpoints.put(EliminarRuta.PATH, new EliminarRuta());
        endpoints.put(Productos.PATH, new Productos());
        endpoints.put(Producto.PATH, new Producto());
        endpoints.put(TipoClientes.PATH, new TipoClientes());
        endpoints.put(RegistroTipoCliente.PATH, new RegistroTipoCliente());
        endpoints.put(RegistrarProducto.PATH, new RegistrarProducto());
        endpoints.put(RegistroSolicitudCredito.PATH, new RegistroSolicitudCredito());
        endpoints.put(Saldar.PATH, new Saldar());
        endpoints.put(Eliminar.PATH, new Eliminar());
        endpoints.put(QuitarVencidas.PATH, new QuitarVencidas());
        endpoints.put(ActualizarSolicitudCredito.PATH, new ActualizarSolicitudCredito());
        endpoints.put(AgregarCuota.PATH, new AgregarCuota());
        endpoints.put(EliminarCuota.PATH, new EliminarCuota());
        endpoints.put(ActualizarFechaCuota.PATH, new ActualizarFechaCuota());
        endpoints.put(ResumenPrestamo2.PATH, new ResumenPrestamo2());
        endpoints.put(DescargarComprobantePrestamo.PATH, new DescargarComprobantePrestamo());
        endpoints.put(Solicitudes.PATH, new Solicitudes());
        endpoints.put(DescargarSolicitudes.PATH, new DescargarSolicitudes());
        endpoints.put(Vencidos.PATH, new Vencidos());
        endpoints.put(SolicitudesEliminadas.PATH, new SolicitudesEliminadas());
        endpoints.put(RecuperarCredito.PATH, new RecuperarCredito());
        endpoints.put(CancelacionDia.PATH, new CancelacionDia());
        endpoints.put(Cancelacion.PATH, new Cancelacion());
        endpoints.put(RegistrarPago2.PATH, new RegistrarPago2());
        endpoints.put(RegistrarAdicionalV2.PATH, new RegistrarAdicionalV2());
        endpoints.put(OpcionesPago.PATH, new OpcionesPago());
        endpoints.put(RegistrarPago.PATH, new RegistrarPago());
        endpoints.put(RegistrarAdicional.PATH, new RegistrarAdicional());
        endpoints.put(ListaAdicionales.PATH, new ListaAdicionales());
        endpoints.put(DescargarAdicionales.PATH, new DescargarAdicionales());
        endpoints.put(EliminarAdicional.PATH, new EliminarAdicional());
        endpoints.put(ListaPagos.PATH, new ListaPagos());
        endpoints.put(Comprobante.PATH, new Comprobante());
        endpoints.put(EliminarPago.PATH, new EliminarPago());
        endpoints.put(AbonoClientes2.PATH, new AbonoClientes2());
        endpoints.put(DescargarAbonoClientes.PATH, new DescargarAbonoClientes());
        endpoints.put(AbonoClienteDia.PATH, new AbonoClienteDia());
        endpoints.put(DescargarAbonoClienteDia.PATH, new DescargarAbonoClienteDia());
        endpoints.put(OrigenTransaccion.PATH, new OrigenTransaccion());
        endpoints.put(RecaudoCobrador.PATH, new RecaudoCobrador());
        endpoints.put(ClienteDias.PATH, new ClienteDias());
        endpoints.put(RegistrarCliente.PATH, new RegistrarCliente());
        endpoints.put(EliminarCliente.PATH, new EliminarCliente());
        endpoints.put(ListaClientesEliminados.PATH, new ListaClientesEliminados());
        endpoints.put(RecuperarCliente.PATH, new RecuperarCliente());
        endpoints.put(RegistrarReferencia.PATH, new RegistrarReferencia());
        endpoints.put(RegistroNotaCliente.PATH, new RegistroNotaCliente());
        endpoints.put(EliminarNotaCliente.PATH, new EliminarNotaCliente());
        endpoints.put(NotaClientes.PATH, new NotaClientes());
        endpoints.put(MoverCliente.PATH, new MoverCliente());
        endpoints.put(RegistrarUsuarioCliente.PATH, new RegistrarUsuarioCliente());
        endpoints.put(ActualizarUbicacionCliente.PATH, new ActualizarUbicacionCliente());
        endpoints.put(RegistrarAgenda.PATH, new RegistrarAgenda());
        endpoints.put(Agendas.PATH, new Agendas());
        endpoints.put(DescargarComprobanteCliente.PATH, new DescargarComprobanteCliente());
        endpoints.put(ResumenCliente.PATH, new ResumenCliente());
        endpoints.put(DescargarResumenCliente.PATH, new DescargarResumenCliente());
        endpoints.put(UltimoComprobante.PATH, new UltimoComprobante());
        endpoints.put(Utilidad.PATH, new Utilidad());
        endpoints.put(CajaXDia.PATH, new CajaXDia());
        endpoints.put(DescargarCaja.PATH, new DescargarCaja());
        endpoints.put(DescargarResumenOperacion.PATH, new DescargarResumenOperacion());
        endpoints.put(BloquearUsuarios.PATH, new BloquearUsuarios());
        endpoints.put(Ganancia.PATH, new Ganancia());
        endpoints.put(DescargarClientes.PATH, new DescargarClientes());
        endpoints.put(DescargarFichaSolicitud3.PATH, new DescargarFichaSolicitud3());
        endpoints.put(ClientesNuevos.PATH, new ClientesNuevos());
        endpoints.put(Renovados.PATH, new Renovados());
        endpoints.put(VisitasModalidad.PATH, new VisitasModalidad());
        endpoints.put(DescargarVisitas.PATH, new DescargarVisitas());
        endpoints.put(EliminarAgenda.PATH, new EliminarAgenda());

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with the seed's state on 127.0.0.1:port (0 = any free port). */
    public static Backend start(int port) {
        try {
            return new Backend(State.load(), port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Backend b = start(port);
        System.out.println("backend on http://127.0.0.1:" + b.port() + "/ company " + b.state.empresa.slug);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("documentos/") && "GET".equals(ex.getRequestMethod())) {
                byte[] doc;
                synchronized (state) {
                    doc = state.documentos.get(path.substring("documentos/".length()));
                }
                if (doc == null) {
                    send(ex, 404, Wire.error("Documento no encontrado: " + path));
                } else {
                    ex.getResponseHeaders().set("Content-Type", path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".png") ? "image/png" : "application/octet-stream");
                    ex.sendResponseHeaders(200, doc.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(doc);
                    }
                }
                return;
            }
            if (path.equals(UploadImagen.PATH) && "POST".equals(ex.getRequestMethod())) {
                // a multipart file without the login triple; the answer is plain text
                byte[] body = ex.getRequestBody().readAllBytes();
                String name;
                synchronized (state) {
                    name = UploadImagen.store(state, ex.getRequestHeaders().getFirst("Content-Type"), body);
                }
                byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                return;
            }
            if (path.equals("crm.api/recurso") && "GET".equals(ex.getRequestMethod())) {
                // Uploaded photos (subirImagen), by the file name the app saved with the record.
                String query = ex.getRequestURI().getRawQuery();
                byte[] img;
                synchronized (state) {
                    img = state.imagenes.get(query == null ? "" : form(query).getOrDefault("archivo", ""));
                }
                if (img == null) {
                    send(ex, 404, Wire.error("Imagen no encontrada"));
                } else {
                    ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                    ex.sendResponseHeaders(200, img.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(img);
                    }
                }
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(ex, 404, Wire.error("Servicio no encontrado: " + path));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, Wire.error("Método no permitido: " + ex.getRequestMethod()));
                return;
            }
            Map<String, String> params;
            try {
                params = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException bad) {
                send(ex, 400, Wire.error("Cuerpo mal codificado: " + bad.getMessage()));
                return;
            }
            JsonObject answer;
            synchronized (state) {
                try {
                    State.Usuario usuario = endpoint.needsLogin() ? Auth.check(state, params) : null;
                    String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                    answer = endpoint.answer(new Request(params, state, usuario, base));
                } catch (Refused r) {
                    answer = Wire.error(r.getMessage());
                }
            }
            send(ex, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, Wire.error("Error interno: " + e));
        } finally {
            ex.close();
        }
    }

    /** Decodes a body k=v&k=v whose values are URL-encoded (UTF-8). */
    static Map<String, String> form(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
