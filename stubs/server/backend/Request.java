// Stand-in for the app's backend (tests and the start command): a checked request, i.e. the decoded
// form fields, the server's state and the user (and company) the login triple names (none for
// the one request sent before a login exists).
package backend;

import java.util.Map;

public class Request {
    public final Map<String, String> params;
    public final State state;
    public final State.Usuario usuario;
    public final State.Empresa empresa;
    /** The replacement's own address as the app reached it, e.g. http://127.0.0.1:8089/ */
    public final String base;

    public Request(Map<String, String> params, State state, State.Usuario usuario, String base) {
        this.params = params;
        this.state = state;
        this.usuario = usuario;
        this.empresa = usuario == null ? null : state.empresaDe(usuario);
        this.base = base;
    }

    /** The field's decoded value, or null when the request lacks it. */
    public String param(String key) {
        return params.get(key);
    }
}
