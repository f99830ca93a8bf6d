/*
 * Holds an image's name, type, URI and Base64 text and writes them out as a one-line JSON object.
 */
package com.velvavio.movil.utilidad;

public class ImagePayload {
    String name;
    String type;
    String uri;
    String base64;

    /**
     * Values are inserted as-is without escaping, and a null field comes out as the quoted text
     * null.
     */
    public String toJson(){
        return "{ \"name\":\"" + this.name + "\", \"type\":\"" + this.type + "\"," +
                "\"uri\":\"" + this.uri + "\", \"base64\":\"" + this.base64 + "\" }";
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public String getBase64() {
        return base64;
    }

    public void setName(String name) {
        this.name = name;
    }
}
