// Small working replacement for shared.core.common.io.FileNames: the extension of a file name or URL.
package shared.core.common.io;

public final class FileNames {

    /**
     * "report.pdf" and "http://host/files/report.pdf?x=1" give "pdf"; a URL whose path has no
     * extension is looked up in its query, so "http://host/recurso?archivo=photo.jpg" gives "jpg".
     * A name without one gives "".
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        String value = name;
        int hash = value.indexOf('#');
        if (hash >= 0) {
            value = value.substring(0, hash);
        }
        int query = value.indexOf('?');
        String extension = lastExtension(query >= 0 ? value.substring(0, query) : value);
        if (extension.isEmpty() && query >= 0) {
            extension = lastExtension(value.substring(query + 1));
        }
        return extension;
    }

    private static String lastExtension(String part) {
        int start = Math.max(part.lastIndexOf('/'), Math.max(part.lastIndexOf('='), part.lastIndexOf('&'))) + 1;
        String last = part.substring(start);
        int dot = last.lastIndexOf('.');
        return dot >= 0 ? last.substring(dot + 1) : "";
    }
}
