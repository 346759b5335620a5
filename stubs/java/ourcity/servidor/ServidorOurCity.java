/*
 * Stand-in for OurCitY's web service (its server can't be had here): one small program on the JDK
 * alone that answers every path the app calls, keeping users, photos, shares and backups in memory.
 * Alone: java stubs/java/ourcity/servidor/ServidorOurCity.java [port]   (base URL http://127.0.0.1:port/ourcity/)
 */
package ourcity.servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServidorOurCity {

    /** The five fixed comments of each section; "Otros" filters the comments outside them. */
    private static final Map<String, List<String>> COMENTARIOS = Map.of(
            "Comer", List.of("Buen precio", "Para ir con pareja", "Buen servicio y buena comida", "Bien ubicado", "Bien en calidad/precio"),
            "Regalar", List.of("Buen regalo", "Para mi pareja", "Para la familia", "Buen precio", "Indispensable"),
            "Ver", List.of("Vistas increibles", "No me lo puedo perder", "Lugar muy especial", "Para ir en grupo", "Muy interesante"),
            "Beber", List.of("Muy buen ambiente", "Buen precio", "Cocteles estupendos", "Abierto hasta tarde", "Para ir a bailar"));
    private static final String[] CAMPOS = {"usuario", "nombreFoto", "longitud", "latitud", "comentario", "valoracion", "orientacion"};

    private final Map<String, Map<String, String>> usuarios = new LinkedHashMap<>();
    /** Photos by user; each photo is a record of CAMPOS. */
    private final Map<String, List<Map<String, String>>> fotos = new HashMap<>();
    /** Photos shared with a user and not yet downloaded or deleted; they carry the sender's telefono. */
    private final Map<String, List<Map<String, String>>> pendientes = new HashMap<>();
    private final Map<String, byte[]> ficheros = new HashMap<>();
    private final Map<String, String> ultimaCopia = new HashMap<>();
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        ServidorOurCity s = new ServidorOurCity();
        s.arrancar(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Servidor OurCitY en " + s.url());
    }

    public void arrancar(int puerto) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        http.createContext("/ourcity/", this::atender);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/ourcity/";
    }

    private void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath().substring("/ourcity/".length());
        byte[] cuerpo = ex.getRequestBody().readAllBytes();
        Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
        Object respuesta;
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        if (tipo != null && tipo.startsWith("multipart/form-data")) {
            respuesta = subirFichero(multipart(cuerpo, tipo.substring(tipo.indexOf("boundary=") + 9)));
        } else {
            if (tipo != null && tipo.startsWith("application/x-www-form-urlencoded")) p.putAll(parametros(new String(cuerpo, StandardCharsets.UTF_8)));
            synchronized (this) {
                respuesta = responder(ruta, p);
            }
        }
        byte[] datos = respuesta instanceof byte[] ? (byte[]) respuesta : String.valueOf(respuesta).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", ruta.endsWith(".html") ? "text/html; charset=UTF-8" : respuesta instanceof byte[] ? "image/png" : "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(respuesta == null ? 404 : 200, datos.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(datos);
        }
    }

    private Object responder(String ruta, Map<String, String> p) {
        String usuario = p.getOrDefault("usuario", "");
        switch (ruta) {
            case "inicio.html": return "<html><body><h1>OurCitY</h1><p>Tu ciudad en fotos: comer, regalar, ver y beber.</p></body></html>";
            case "ops.html": return "<html><body><h1>Ops!</h1><p>Aún no hay fotos en esta sección.</p></body></html>";
            case "LoginUsuario": {
                if (vacio(p, "usuario", "contrasenya")) return "VALORES_NULL";
                Map<String, String> u = usuarios.get(usuario);
                return u != null && u.get("contrasenya").equals(p.get("contrasenya")) ? "OK_LOGIN" : "KO_LOGIN";
            }
            case "RegistroUsuario": {
                if (vacio(p, "usuario", "contrasenya", "correo", "telefono")) return "VALORES_NULL";
                if (usuarios.containsKey(usuario)) return "USUARIO_EXISTE";
                usuarios.put(usuario, new HashMap<>(p));
                return "OK_REGISTRO_USUARIO";
            }
            case "RecoverUserPass":
                for (Map<String, String> u : usuarios.values()) {
                    if (u.get("correo").equalsIgnoreCase(p.getOrDefault("email", "").trim())) {
                        System.out.println("Correo a " + u.get("correo") + ": usuario " + u.get("usuario") + ", contraseña " + u.get("contrasenya"));
                        return "CORREO_ENVIADO";
                    }
                }
                return "CORREO_NO_REGISTRADO";
            case "ConsultarBackup": return ultimaCopia.getOrDefault(usuario, "NO_COPIA");
            case "RegistroBackup":
                if (!usuarios.containsKey(usuario) || vacio(p, "idcopia")) return "KO_BACKUP";
                ultimaCopia.put(usuario, new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(Long.parseLong(p.get("idcopia")))));
                return "OK_BACKUP";
            case "DetalleRegistroBackup": return "OK_BACKUP";
            case "DetalleRegistroRestore": return "OK_RESTORE";
            case "RegistroFoto": {
                if (vacio(p, "usuario", "nombreFoto")) return "VALORES_NULL";
                if (buscar(fotosDe(usuario), p.get("nombreFoto")) != null) return "FOTO_EXISTE";
                fotosDe(usuario).add(registroFoto(p));
                return "OK_REGISTRO_FOTO";
            }
            case "MostrarFotos": {
                String seccion = p.getOrDefault("seccion", ""), filtro = p.getOrDefault("filtro", "");
                List<Map<String, String>> lista = new ArrayList<>();
                for (Map<String, String> f : fotosDe(usuario)) {
                    String c = f.get("comentario");
                    boolean pasa = filtro.isEmpty()
                            || ("Otros".equals(filtro) ? !COMENTARIOS.getOrDefault(seccion, List.of()).contains(c) : filtro.equals(c));
                    if (f.get("nombreFoto").startsWith(seccion) && pasa) lista.add(f);
                }
                return json(lista);
            }
            case "ObtenerFoto": {
                Map<String, String> f = buscar(fotosDe(usuario), p.get("foto"));
                return f == null ? "[]" : json(List.of(f));
            }
            case "ValorarFoto": {
                Map<String, String> f = buscar(fotosDe(usuario), p.get("foto"));
                if (f == null) return "KO_VALORAR_FOTO";
                f.put("valoracion", p.getOrDefault("valoracion", "0"));
                if (p.containsKey("comentario")) f.put("comentario", p.get("comentario"));
                return "OK_VALORAR_FOTO";
            }
            case "EliminarFoto":
                return fotosDe(usuario).remove(buscar(fotosDe(usuario), p.get("nombreFoto"))) ? "OK_BORRAR_FOTO" : "KO_BORRAR_FOTO";
            case "ObtenerContactos": {
                List<Map<String, String>> lista = new ArrayList<>();
                for (Map<String, String> u : usuarios.values()) {
                    if (!u.get("usuario").equals(usuario)) lista.add(Map.of("telefono", u.get("telefono")));
                }
                return json(lista);
            }
            case "ObtenerFotosDescargar": {
                List<Map<String, String>> lista = pendientes.getOrDefault(usuario, List.of());
                return lista.isEmpty() ? "SIN_FOTOS" : json(lista);
            }
            case "DescargaFoto": return ficheros.get(p.get("foto"));
            case "UpdateEstadoEnvioFoto": {
                Map<String, String> f = buscar(pendientes.getOrDefault(usuario, new ArrayList<>()), p.get("nombreFoto"));
                if (f == null) return "KO_UPDATE_ESTADO";
                pendientes.get(usuario).remove(f);
                if ("NO".equals(p.get("borrar")) && buscar(fotosDe(usuario), p.get("nombreFoto")) == null) fotosDe(usuario).add(registroFoto(p));
                return "OK_UPDATE_ESTADO";
            }
            default: return null;
        }
    }

    /** UploadFile: the sender's photo is left pending for the user whose phone is usuarioDest. */
    private synchronized String subirFichero(Map<String, byte[]> partes) {
        String origen = texto(partes.get("usuarioOrg")), telefono = texto(partes.get("usuarioDest")), nombre = texto(partes.get("fichero.nombre"));
        Map<String, String> foto = buscar(fotosDe(origen), nombre);
        String destino = null;
        for (Map<String, String> u : usuarios.values()) {
            if (u.get("telefono").equals(telefono)) destino = u.get("usuario");
        }
        if (foto == null || destino == null || partes.get("fichero") == null) return "KO_FOTO_SUBIDA";
        List<Map<String, String>> lista = pendientes.computeIfAbsent(destino, k -> new ArrayList<>());
        if (buscar(lista, nombre) != null) return "FOTO_EXISTE";
        Map<String, String> compartida = new LinkedHashMap<>(foto);
        compartida.put("usuario", destino);
        compartida.put("comentario", texto(partes.get("comentario")).isEmpty() ? foto.get("comentario") : texto(partes.get("comentario")));
        compartida.put("telefono", usuarios.get(origen).get("telefono"));
        lista.add(compartida);
        ficheros.put(nombre, partes.get("fichero"));
        return "OK_FOTO_SUBIDA";
    }

    private List<Map<String, String>> fotosDe(String usuario) {
        return fotos.computeIfAbsent(usuario, k -> new ArrayList<>());
    }

    private static Map<String, String> registroFoto(Map<String, String> p) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String c : CAMPOS) f.put(c, p.getOrDefault(c, "0"));
        f.put("comentario", p.getOrDefault("comentario", ""));
        return f;
    }

    private static Map<String, String> buscar(List<Map<String, String>> lista, String nombreFoto) {
        for (Map<String, String> f : lista) {
            if (f.get("nombreFoto").equals(nombreFoto)) return f;
        }
        return null;
    }

    private static boolean vacio(Map<String, String> p, String... claves) {
        for (String c : claves) {
            if (p.getOrDefault(c, "").trim().isEmpty()) return true;
        }
        return false;
    }

    private static String json(List<Map<String, String>> lista) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> f : lista) {
            if (sb.length() > 1) sb.append(',');
            sb.append('{');
            int i = 0;
            for (Map.Entry<String, String> e : f.entrySet()) {
                if (i++ > 0) sb.append(',');
                sb.append('"').append(e.getKey()).append("\":\"").append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> p = new HashMap<>();
        if (query == null || query.isEmpty()) return p;
        for (String par : query.split("&")) {
            int i = par.indexOf('=');
            String clave = i < 0 ? par : par.substring(0, i), valor = i < 0 ? "" : par.substring(i + 1);
            p.put(URLDecoder.decode(clave, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
        return p;
    }

    /** The parts of a multipart/form-data body by name; a file part's name also gives "name.nombre". */
    private static Map<String, byte[]> multipart(byte[] cuerpo, String limite) {
        Map<String, byte[]> partes = new HashMap<>();
        byte[] separador = ("--" + limite).getBytes(StandardCharsets.ISO_8859_1);
        int inicio = indice(cuerpo, separador, 0);
        while (inicio >= 0) {
            int cabecera = inicio + separador.length + 2;
            int fin = indice(cuerpo, separador, cabecera);
            if (fin < 0) break;
            int datos = indice(cuerpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), cabecera);
            String cabeceras = new String(cuerpo, cabecera, datos - cabecera, StandardCharsets.UTF_8);
            String nombre = atributo(cabeceras, "name");
            partes.put(nombre, Arrays.copyOfRange(cuerpo, datos + 4, fin - 2));
            String fichero = atributo(cabeceras, "filename");
            if (fichero != null) partes.put(nombre + ".nombre", fichero.getBytes(StandardCharsets.UTF_8));
            inicio = fin;
        }
        return partes;
    }

    private static String atributo(String cabeceras, String nombre) {
        int i = cabeceras.indexOf(" " + nombre + "=\"");
        if (i < 0) i = cabeceras.indexOf(";" + nombre + "=\"");
        if (i < 0) return null;
        int desde = i + nombre.length() + 3;
        return cabeceras.substring(desde, cabeceras.indexOf('"', desde));
    }

    private static int indice(byte[] datos, byte[] buscado, int desde) {
        for (int i = desde; i <= datos.length - buscado.length; i++) {
            int j = 0;
            while (j < buscado.length && datos[i + j] == buscado[j]) j++;
            if (j == buscado.length) return i;
        }
        return -1;
    }

    private static String texto(byte[] datos) {
        return datos == null ? "" : new String(datos, StandardCharsets.UTF_8);
    }
}
