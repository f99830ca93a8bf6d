/*
 * Declares the app's remote HTTP endpoints as a Retrofit service interface. Each method maps to a
 * POST on a relative path under one of six service prefixes: ws_usuario, ws_solicitud, ws_backup,
 * ws_lista, ws_pedido and ws_pago. Each method returns a Call that yields the raw, unparsed
 * response body. The interface holds no state of its own; a Retrofit instance built with a base
 * URL and converters creates the implementation. Callers supply an already-serialized String body
 * and a header map on every call, except upload_image, which sends a multipart file part instead.
 */
package com.velvavio.movil.utilidad.api;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit checks each method's annotations when that method is first invoked on the generated
 * proxy, or up front if the builder enables eager validation. The paths have no leading slash, so
 * they resolve against the base URL's path, and that base URL must end in '/'. For example, a base
 * whose path is /api/ turns ws_usuario/v1/autenticacion into /api/ws_usuario/v1/autenticacion,
 * while a leading '/' would drop the /api segment.
 */
public interface RemoteApi {

    /**
     * The String body is encoded by whichever converter the Retrofit builder registered for String
     * request bodies. The content type and bytes on the wire therefore come from that converter,
     * not from this declaration, and callers must serialize their payload into the string before
     * calling.
     */
    @POST("ws_solicitud/v1/saldar")
    Call<ResponseBody> saldar(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * Retrofit adds each entry of the header map as a request header. A null map, a null key or a
     * null value makes Retrofit throw IllegalArgumentException while building the request. Callers
     * with no extra headers should pass an empty map, not null.
     */
    @POST("ws_usuario/v1/autenticacion")
    Call<ResponseBody> autenticacion(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_usuario/v1/autenticacion_social")
    Call<ResponseBody> autenticacion_social(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_usuario/v1/registro_empresa")
    Call<ResponseBody> registro_empresa(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * This endpoint sends a plain String body, so any image content must already be encoded inside
     * that string. Binary file data goes through upload_image at the end of this interface, which
     * posts to a different path as a multipart part.
     */
    @POST("ws_usuario/v1/subirImagen")
    Call<ResponseBody> subirImagen(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_usuario/v1/cambiar_clave")
    Call<ResponseBody> cambiar_clave(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_usuario/v1/actualizar_perfil")
    Call<ResponseBody> actualizar_perfil(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_usuario/v1/bloquear_usuarios")
    Call<ResponseBody> bloquear_usuarios(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_usuario/v1/usuarios")
    Call<ResponseBody> usuarios(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * A returned Call runs only once, either through execute, which blocks the calling thread, or
     * through enqueue, which delivers to a callback. Running it a second time throws
     * IllegalStateException, so a retry needs clone().
     */
    @POST("ws_solicitud/v1/solicitudes")
    Call<ResponseBody> solicitudes(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/solicitud")
    Call<ResponseBody> solicitud(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * For 2xx responses the data arrives in body(); for any other status body() is null and the
     * content sits in errorBody(). The ResponseBody streams from the connection, so it can be read
     * only once and must be closed afterwards. string() buffers the whole payload in memory.
     */
    @POST("ws_solicitud/v1/descargar_solicitudes")
    Call<ResponseBody> descargar_solicitudes(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/descargar_ficha_solicitud_3")
    Call<ResponseBody> descargar_ficha_solicitud_3(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/registrar_cliente")
    Call<ResponseBody> registrar_cliente(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/clientes_nuevos")
    Call<ResponseBody> clientes_nuevos(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/cliente")
    Call<ResponseBody> cliente(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/lista_clientes")
    Call<ResponseBody> lista_clientes(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/lista_clientes_eliminados")
    Call<ResponseBody> lista_clientes_eliminados(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/descargar_clientes")
    Call<ResponseBody> descargar_clientes(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * The method name and the path differ: the request goes to registro_solicitud_credito, not
     * registrar_solicitud_credito. Anything matched against the server side must use the path
     * shown in the annotation.
     */
    @POST("ws_solicitud/v1/registro_solicitud_credito")
    Call<ResponseBody> registrar_solicitud_credito(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/registrar_referencia")
    Call<ResponseBody> registrar_referencia(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/actualizar_posicion_v2")
    Call<ResponseBody> actualizar_posicion_v2(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/actualizar_fecha_cuota")
    Call<ResponseBody> actualizar_fecha_cuota(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/resumen_prestamo_2")
    Call<ResponseBody> resumen_prestamo_2(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/descargar_comprobante_prestamo")
    Call<ResponseBody> descargar_comprobante_prestamo(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/descargar_resumen_cliente")
    Call<ResponseBody> descargar_resumen_cliente(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/descargar_resumen_operacion")
    Call<ResponseBody> descargar_resumen_operacion(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * All methods in this ws_solicitud block share the same shape, so adding an endpoint means
     * copying one declaration and changing only the path and method name. Nothing else in this
     * interface needs registering.
     */
    @POST("ws_solicitud/v1/agregar_cuota")
    Call<ResponseBody> agregar_cuota(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/eliminar")
    Call<ResponseBody> eliminar(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/eliminar_cuota")
    Call<ResponseBody> eliminar_cuota(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/eliminar_cliente")
    Call<ResponseBody> eliminar_cliente(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/recuperar_cliente")
    Call<ResponseBody> recuperar_cliente(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/recuperar_credito")
    Call<ResponseBody> recuperar_credito(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/mover_cliente")
    Call<ResponseBody> mover_cliente(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/actualizar_solicitud_credito")
    Call<ResponseBody> actualizar_solicitud_credito(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * This posts to ws_solicitud, while quitar_vencida further down posts to ws_pago. The two
     * names differ by one letter, so picking the wrong one silently hits the other service.
     */
    @POST("ws_solicitud/v1/quitar_vencidas")
    Call<ResponseBody> quitar_vencidas(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/eliminar_base")
    Call<ResponseBody> eliminar_base(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/lista_pagos")
    Call<ResponseBody> lista_pagos(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/vencidos")
    Call<ResponseBody> vencidos(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/actualizar_ubicacion_cliente")
    Call<ResponseBody> actualizar_ubicacion_cliente(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/registrar_cliente_favorito")
    Call<ResponseBody> registrar_cliente_favorito(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/registrar_usuario_cliente")
    Call<ResponseBody> registrar_usuario_cliente(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/resumen_cliente")
    Call<ResponseBody> resumen_cliente(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/caja_x_dia")
    Call<ResponseBody> caja_x_dia(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/abono_clientes_2")
    Call<ResponseBody> abono_clientes_2(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/descargar_abono_clientes")
    Call<ResponseBody> descargar_abono_clientes(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/registrar_base")
    Call<ResponseBody> registrar_base(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * solicitudes_background and solicitudes_background2 declare the same path and parameters, so
     * they build identical requests. A change to this path has to be made on both annotations, or
     * the two methods will start hitting different endpoints.
     */
    @POST("ws_solicitud/v1/solicitudes_background")
    Call<ResponseBody> solicitudes_background(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/solicitudes_background")
    Call<ResponseBody>
    solicitudes_background2(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * This is posted under ws_solicitud, like registrar_usuario below, rather than under the
     * ws_usuario prefix used by the methods near the top.
     */
    @POST("ws_solicitud/v1/eliminar_usuario")
    Call<ResponseBody> eliminar_usuario(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);


    @POST("ws_solicitud/v1/registrar_usuario")
    Call<ResponseBody> registrar_usuario(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/lista_adicionales")
    Call<ResponseBody> lista_adicionales(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/descargar_adicionales")
    Call<ResponseBody> descargar_adicionales(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/eliminar_adicional")
    Call<ResponseBody> eliminar_adicional(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/clienteDias")
    Call<ResponseBody> clienteDias(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/descargar_comprobante_cliente")
    Call<ResponseBody> descargar_comprobante_cliente(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/gastos")
    Call<ResponseBody> gastos(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/registrar_gasto")
    Call<ResponseBody> registrar_gasto(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/eliminar_gasto")
    Call<ResponseBody> eliminar_gasto(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/registrar_ruta")
    Call<ResponseBody> registrar_ruta(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/eliminar_ruta")
    Call<ResponseBody> eliminar_ruta(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/solicitudes_eliminadas")
    Call<ResponseBody> solicitudes_eliminadas(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_solicitud/v1/renovados")
    Call<ResponseBody> renovados(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * backup is the only method under the ws_backup prefix. Moving that service means changing
     * just this annotation.
     */
    @POST("ws_backup/v1/backup")
    Call<ResponseBody> backup(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * The methods from here down to cancelacion_dia all post under the ws_lista prefix.
     */
    @POST("ws_lista/v1/lista_ruta")
    Call<ResponseBody> lista_ruta(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_lista/v1/agendas")
    Call<ResponseBody> agendas(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_lista/v1/ganancia")
    Call<ResponseBody> ganancia(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_lista/v1/bases")
    Call<ResponseBody> bases(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_lista/v1/abono_cliente_dia")
    Call<ResponseBody> abono_cliente_dia(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * The raw ResponseBody exposes contentType() and byteStream(), so the caller decides how to
     * read the downloaded payload. Reading through byteStream avoids holding a large response in
     * memory the way string() does.
     */
    @POST("ws_lista/v1/descargar_abono_cliente_dia")
    Call<ResponseBody> descargar_abono_cliente_dia(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_lista/v1/registrar_agenda")
    Call<ResponseBody> registrar_agenda(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_lista/v1/eliminar_agenda")
    Call<ResponseBody> eliminar_agenda(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_lista/v1/registroNotaCliente")
    Call<ResponseBody> registroNotaCliente(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_lista/v1/nota_clientes")
    Call<ResponseBody> nota_clientes(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_lista/v1/cancelacion")
    Call<ResponseBody> cancelacion(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_lista/v1/descargar_visitas")
    Call<ResponseBody> descargar_visitas(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_lista/v1/visitas_modalidad")
    Call<ResponseBody> visitas_modalidad(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_lista/v1/eliminarNotaCliente")
    Call<ResponseBody> eliminarNotaCliente(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_lista/v1/cancelacion_dia")
    Call<ResponseBody> cancelacion_dia(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);


    /**
     * The methods from here to registrar_producto post under the ws_pedido prefix.
     */
    @POST("ws_pedido/v1/producto")
    Call<ResponseBody> producto(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_pedido/v1/productos")
    Call<ResponseBody> productos(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_pedido/v1/tipoClientes")
    Call<ResponseBody> tipoClientes(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_pedido/v1/registro_tipo_cliente")
    Call<ResponseBody> registro_tipo_cliente(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_pedido/v1/registrar_producto")
    Call<ResponseBody> registrar_producto(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    ///// WS PAGO /////
    @POST("ws_pago/v1/opciones_pago")
    Call<ResponseBody> opciones_pago(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * registrar_pago and registrar_pago_2 use distinct paths, so editing one annotation does not
     * affect requests made through the other.
     */
    @POST("ws_pago/v1/registrar_pago")
    Call<ResponseBody>
    registrar_pago(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_pago/v1/registrar_pago_2")
    Call<ResponseBody>
    registrar_pago_2(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * Like every method here, this has the HTTP response status checked by the caller, not by this
     * declaration. A Call<ResponseBody> does not fail on 4xx or 5xx; it reports them as a normal
     * Response with isSuccessful() false.
     */
    @POST("ws_pago/v1/descargar_caja")
    Call<ResponseBody>
    descargar_caja(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_pago/v1/utilidad")
    Call<ResponseBody>
    utilidad(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_pago/v1/comprobante")
    Call<ResponseBody>
    comprobante(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * This posts under ws_pago, while registrar_adicional at the end posts under ws_solicitud. The
     * two are separate endpoints despite their near-identical names.
     */
    @POST("ws_pago/v1/registrar_adicional_v2")
    Call<ResponseBody>
    registrar_adicional_v2(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    /**
     * When enqueue is used, onFailure receives only transport or conversion errors such as an
     * IOException. Server error statuses still reach onResponse and must be checked there.
     */
    @POST("ws_pago/v1/eliminar_pago")
    Call<ResponseBody>
    eliminar_pago(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_pago/v1/recaudo_cobrador")
    Call<ResponseBody>
    recaudo_cobrador(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_pago/v1/quitar_vencida")
    Call<ResponseBody> quitar_vencida(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @POST("ws_pago/v1/origen_transaccion")
    Call<ResponseBody> origen_transaccion(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);


    @POST("ws_pago/v1/ultimo_comprobante")
    Call<ResponseBody> ultimo_comprobante(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

    @Multipart
    @POST("ws_usuario/v1/upload/imagen/")
    Call<ResponseBody>
    upload_image(@Part MultipartBody.Part file, @HeaderMap Map<String, String> cabecera);

    /**
     * This is the ws_solicitud variant of the adicional registration. It takes the same String
     * body and header map as registrar_adicional_v2 but posts to a different service prefix.
     */
    @POST("ws_solicitud/v1/registrar_adicional")
    Call<ResponseBody> registrar_adicional(@Body String cuerpo, @HeaderMap Map<String, String> cabecera);

}
