/*
 * Stand-in for the app's web services, which can't be had here: Global's services address +
 * /servicios/*.aspx, the posters (/carteles/) and the plain pages that the app opens (/paginas/).
 * JDK only. Its data is stubs/datos.txt (or the file given); posters are solid-colour PNGs drawn
 * from each film's colour. Start it from the project's root:
 *   java stubs/ServidorServicios.java [datos]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

public class ServidorServicios {
    public static final int PUERTO = 8089;
    private static ServidorServicios enMarcha;

    private final List<String[]> cines = new ArrayList<>();
    private final List<String[]> peliculas = new ArrayList<>();
    private final List<String[]> sesiones = new ArrayList<>();
    private final List<Usuario> usuarios = new ArrayList<>();
    /** Each saveActivity entry, as "usuario|cine|actividad|datos|longitud|latitud". */
    public final List<String> actividad = new CopyOnWriteArrayList<>();

    static class Usuario {
        String id, terminal, cine;
        Set<String> favoritos = new LinkedHashSet<>();
    }

    public ServidorServicios(Path datos) throws IOException {
        cargar(datos);
    }

    /** The one server of this process (the tests'), started on the port given; stubs/datos.txt read anew. */
    public static synchronized ServidorServicios enMarcha(int puerto) throws IOException {
        if (enMarcha == null) {
            enMarcha = new ServidorServicios(Path.of("stubs", "datos.txt"));
            enMarcha.arrancar(puerto);
        } else {
            enMarcha.cargar(Path.of("stubs", "datos.txt"));
        }
        return enMarcha;
    }

    /** Replaces all data with the file's; a film line may stop early, and its answer then lacks those keys. */
    public synchronized void cargar(Path datos) throws IOException {
        cines.clear();
        peliculas.clear();
        sesiones.clear();
        usuarios.clear();
        actividad.clear();
        for (String linea : Files.readAllLines(datos, StandardCharsets.UTF_8)) {
            if (linea.isBlank() || linea.startsWith("#")) continue;
            String[] c = linea.split("\\|", -1);
            String[] campos = Arrays.copyOfRange(c, 1, c.length);
            switch (c[0]) {
                case "cine": cines.add(campos); break;
                case "pelicula": peliculas.add(campos); break;
                case "sesion": sesiones.add(campos); break;
                case "usuario":
                    Usuario u = new Usuario();
                    u.terminal = campos[0];
                    u.id = campos[1];
                    u.cine = campos[2];
                    for (String f : campos[3].split(",")) if (!f.isEmpty()) u.favoritos.add(f);
                    usuarios.add(u);
                    break;
                default: throw new IOException("Línea desconocida en " + datos + ": " + linea);
            }
        }
    }

    public void arrancar(int puerto) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    private synchronized void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath();
        Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        Usuario u;
        StringBuilder json = new StringBuilder();
        switch (ruta) {
            case "/servicios/getIdUserByTel.aspx":
                u = usuarioPor(p.get("id_tel"), true);
                if (u == null) {
                    if (p.getOrDefault("id_tel", "").isEmpty()) {
                        responder(ex, 400, "text/plain", "Falta id_tel".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    u = new Usuario();
                    u.terminal = p.get("id_tel");
                    u.id = String.valueOf(2001 + usuarios.size());
                    u.cine = "";
                    usuarios.add(u);
                }
                json.append("{\"id_usuario\":").append(cadena(u.id)).append(",\"cine\":").append(cadena(u.cine)).append('}');
                break;
            case "/servicios/getCines.aspx":
                if ((u = usuarioPor(p.get("id_usuario"), false)) == null) { noEncontrado(ex); return; }
                json.append("{\"cines\":[");
                for (String[] c : cines) {
                    elemento(json)
                            .append("{\"nombre\":").append(cadena(c[0])).append(",\"provincia\":").append(cadena(c[1]))
                            .append(",\"url\":").append(cadena(absoluta(base, c[2]))).append(",\"logo\":").append(cadena(c[3]))
                            .append(",\"selected\":").append(u.favoritos.contains(c[0])).append('}');
                }
                json.append("]}");
                break;
            case "/servicios/getPeliculas.aspx":
                if (usuarioPor(p.get("id_usuario"), false) == null) { noEncontrado(ex); return; }
                json.append("{\"peliculas\":[");
                String[] claves = {"id", "expediente", "titulo", "cartel", "trailer", "formato", "duracion", "sinopsis"};
                for (String[] f : peliculas) {
                    elemento(json).append('{');
                    for (int i = 0; i < claves.length && i < f.length; i++) {
                        String valor = i == 4 ? ("-".equals(f[4]) ? "" : absoluta(base, f[4])) : f[i];
                        json.append(i == 0 ? "" : ",").append(cadena(claves[i])).append(':').append(cadena(valor));
                    }
                    json.append('}');
                }
                json.append("]}");
                break;
            case "/servicios/getSesiones.aspx":
                if ((u = usuarioPor(p.get("id_usuario"), false)) == null) { noEncontrado(ex); return; }
                json.append("{\"sesiones\":[");
                for (int i = 0; i < sesiones.size(); i++) {
                    String[] s = sesiones.get(i);
                    if (!s[0].equals(u.cine)) continue;
                    Calendar dia = Calendar.getInstance();
                    dia.add(Calendar.DAY_OF_MONTH, Integer.parseInt(s[2]));
                    elemento(json)
                            .append("{\"dia\":").append(cadena(new SimpleDateFormat("dd/MM/yy").format(dia.getTime())))
                            .append(",\"hora\":").append(cadena(s[3])).append(",\"pelicula\":").append(cadena(s[1]))
                            .append(",\"sala\":").append(cadena(s[4]))
                            .append(",\"url\":").append(cadena(base + "/paginas/compra?sesion=" + i)).append('}');
                }
                json.append("]}");
                break;
            case "/servicios/changeToCine.aspx":
                u = usuarioPor(p.get("usuario"), false);
                if (u == null || !existeCine(p.get("cine"))) { noEncontrado(ex); return; }
                u.cine = p.get("cine");
                json.append("{\"resp\":\"OK\"}");
                break;
            case "/servicios/selectCines.aspx":
                u = usuarioPor(p.get("usuario"), false);
                List<String> altas = lista(p.get("seleccionados")), bajas = lista(p.get("deseleccionados"));
                if (u == null || !altas.stream().allMatch(this::existeCine) || !bajas.stream().allMatch(this::existeCine)) {
                    noEncontrado(ex);
                    return;
                }
                u.favoritos.addAll(altas);
                u.favoritos.removeAll(bajas);
                json.append("{\"resp\":\"OK\"}");
                break;
            case "/servicios/saveActivity.aspx":
                String entrada = String.join("|", p.get("usuario"), p.get("cine"), p.get("actividad"),
                        p.get("datos"), p.get("longitud"), p.get("latitud"));
                actividad.add(entrada);
                System.out.println("saveActivity: " + entrada);
                json.append("{\"resp\":\"OK\"}");
                break;
            default:
                if (ruta.startsWith("/carteles/")) {
                    for (String[] f : peliculas) {
                        if (ruta.equals("/carteles/" + f[3])) {
                            BufferedImage img = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
                            java.awt.Graphics g = img.getGraphics();
                            g.setColor(Color.decode(f[8]));
                            g.fillRect(0, 0, 60, 90);
                            ByteArrayOutputStream png = new ByteArrayOutputStream();
                            ImageIO.write(img, "png", png);
                            responder(ex, 200, "image/png", png.toByteArray());
                            return;
                        }
                    }
                } else if (ruta.startsWith("/paginas/")) {
                    String titulo = ruta.substring("/paginas/".length());
                    responder(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + titulo + "</title></head><body><h1>"
                            + titulo + "</h1><p>" + p + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                noEncontrado(ex);
                return;
        }
        responder(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Usuario usuarioPor(String clave, boolean porTerminal) {
        for (Usuario u : usuarios) {
            if ((porTerminal ? u.terminal : u.id).equals(clave)) return u;
        }
        return null;
    }

    private boolean existeCine(String nombre) {
        return cines.stream().anyMatch(c -> c[0].equals(nombre));
    }

    private static List<String> lista(String valor) {
        return valor == null || valor.isEmpty() ? List.of() : Arrays.asList(valor.split(","));
    }

    private static String absoluta(String base, String valor) {
        return valor.startsWith("/") ? base + valor : valor;
    }

    /** Opens the next element of the JSON array being written: a comma before all but the first. */
    private static StringBuilder elemento(StringBuilder json) {
        return json.charAt(json.length() - 1) == '[' ? json : json.append(',');
    }

    private static String cadena(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> p = new HashMap<>();
        if (query == null) return p;
        for (String par : query.split("&")) {
            int igual = par.indexOf('=');
            if (igual < 0) continue;
            p.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                    URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void noEncontrado(HttpExchange ex) throws IOException {
        responder(ex, 404, "text/plain", "No encontrado".getBytes(StandardCharsets.UTF_8));
    }

    private static void responder(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(cuerpo);
        }
    }

    public static void main(String[] args) throws IOException {
        Path datos = Path.of(args.length > 0 ? args[0] : "stubs/datos.txt");
        new ServidorServicios(datos).arrancar(PUERTO);
        System.out.println("Servicios sustitutos en http://localhost:" + PUERTO + " con " + datos);
    }
}
