// Stand-in for the app's backend (tests and the start command): a refusal, answered as
// {"error":true,"mensaje":<message>} with HTTP 200, the way the app expects a failed request.
package backend;

public class Refused extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public Refused(String mensaje) {
        super(mensaje);
    }
}
