/*
 * Keeps one phone user's session data (cinemas, movies, selected province and cinema) and fetches
 * it from the server as a chain of HTTP GET requests. downLoadDataUser resets the state and asks
 * for the user ID. Each reply then reaches dataDownLoaded, which parses it and starts the next
 * request: getCines, getPeliculas, getSesiones, then the posters one by one. The end of the chain,
 * or a failure, is reported to the registered listeners as "downLoadDataUser" with "OK" or "NOK".
 * selectCinema, actCinemasSelectedInServer and saveActivity send single requests through the same
 * AsyncCallDWL path.
 */
package es.quaroria.movientrada;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class User {

    /**
     * Shared settings object that supplies the services base URL, the posters base URL and the
     * device location used when building request URLs.
     */
    Global g = Global.getInstance();

    /**
     * Sent as id_tel; _userID stays empty until the getIdUserByTel reply fills it, and every later
     * request carries it.
     */
    private String _terminalID;
    private String _userID;

    /**
     * Name of the cinema the server reports as current; getCines compares each cinema name with it
     * to find _indexCinemaActual.
     */
    private String _cineSelected;
    private String _provinciaSelected;
    /**
     * Position in _cinemas of the current cinema, or -1 for none; sessions are only stored when it
     * is 0 or more.
     */
    private Integer _indexCinemaActual;
    private List<Cinema> _cinemas;
    private List<Movie> _movies;

    /**
     * Set true when a download chain starts and set false at each point where the chain ends, with
     * success or failure.
     */
    private Boolean _downLoadInProgress;

    private Util _util = new Util();

    /**
     * Every listener added is called, in the order it was added; cleanUser empties the list, so
     * listeners must be registered after it runs.
     */
    private List<respServerListener> _serverListeners = new ArrayList<respServerListener>(); // Listener para la recepción desde el server.

    /**
     * tipoResp names the operation, resp is "OK", "NOK" or the server's own answer, and adic
     * carries extra data such as the cinema name or the step that failed.
     */
    public interface respServerListener{
        public void respServerReceive(String tipoResp, String resp, String adic);
    }
    public User(){
        this.cleanUser();
    }

    /**
     * Resets the user ID, the selections and both lists, and drops all listeners;
     * _indexCinemaActual, _terminalID and _downLoadInProgress keep their values.
     */
    public void cleanUser() {
        this._userID = "";
        this._cineSelected = "";
        this._provinciaSelected = "";
        this._cinemas = new ArrayList<Cinema>();
        this._movies = new ArrayList<Movie>();
        this._serverListeners.clear();
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice for each event.
     */
    void setServerListener(respServerListener servListener){
        this._serverListeners.add(servListener);
    }


    /**
     * Null entries are skipped. For server replies this runs on the UI thread, because it is
     * reached from onPostExecute.
     */
    private void llamarAlListener(String tipoResp, String resp, String adic){
        for (respServerListener _serverListener : this._serverListeners) {
            if (_serverListener != null) {
                _serverListener.respServerReceive(tipoResp, resp, adic);
            }
        }
    }

    /**
     * Returns the live list, which downLoadDataUser clears and the getPeliculas step refills.
     */
    public List<Movie> getMovies() {
        return this._movies;
    }

    public Integer getIndexCinemaActual() {
        return this._indexCinemaActual;
    }

    public void setIndexCinemaActual(Integer indexCinemaActual) {
        this._indexCinemaActual = indexCinemaActual;
    }

    public String getProvinciaSelected() {
        return this._provinciaSelected;
    }

    /**
     * Builds the distinct provinces with a linear scan of the names already gathered, then sorts
     * them in String order; for cinemas in Sevilla, Madrid and Madrid the result is [Madrid,
     * Sevilla].
     */
    public List<String> getProvicias() {
        List<String> _prov = new ArrayList<String>();
        Boolean nueva;

        for (Cinema c : this._cinemas) {

            nueva=true;

            for (String p : _prov) {

                if (c.getProvincia().equals(p)) {
                    nueva = false;
                    break;
                }
            }
            if (nueva)
                _prov.add(c.getProvincia());
        }
        Collections.sort(_prov);
        return _prov;
    }

    public List<Cinema> getCinemas() {
        return this._cinemas;
    }

    /**
     * Names of the cinemas whose province matches exactly, in list order; returns an empty list
     * when none match.
     */
    public List<String> getCinemas(String forProv) {
        List<String> _cinemas = new ArrayList<String>();

        for (Cinema c : this._cinemas) {
            if (c.getProvincia().equals(forProv)) {
                _cinemas.add(c.getName());
            }
        }
        return _cinemas;
    }

    /**
     * An empty forProv matches every province, so it returns all the cinemas the user has
     * selected.
     */
    public List<String> getCinemasSelected(String forProv) {
        List<String> _cinemas = new ArrayList<String>();

        for (Cinema c : this._cinemas) {
            if (c.getProvincia().equals(forProv) || forProv.equals("")) {
                if (c.getSelectedByUser()) {
                    _cinemas.add(c.getName());
                }
            }
        }
        return _cinemas;
    }

    /**
     * An empty name clears the current cinema and reports NOK. A known name sets the province
     * locally and asks the server to change cinema; the listener answer comes later from the
     * changeToCine reply. An unknown name reports NOK at once. _indexCinemaActual is not changed
     * for a found name.
     */
    public void selectCinema(String nombre){
        if ("".equals(nombre)){
            this._indexCinemaActual = -1;
            llamarAlListener("selectCinema", "NOK", nombre);
        }else {

            for (Cinema c : this._cinemas) {
                if (c.getName().equals(nombre)) {
                    this._provinciaSelected= c.getProvincia();
                    // The name is encoded, so an '&' or '=' in it stays inside the parameter.
                    String url = _util.normalizaURL(g.getUrlServicios() +
                            "/servicios/changeToCine.aspx?usuario=" + this._userID + "&cine=" + URLEncoder.encode(nombre));
                    getDataFromURL(url, "changeToCine", nombre);
                    return;
                }
            }
            llamarAlListener("selectCinema", "NOK", nombre);
        }
    }

    /**
     * Local only: no request is sent, and the listeners get OK at once.
     */
    public void selectProvincia(String provincia){
        this._provinciaSelected= provincia;
        llamarAlListener("selectProvincia", "OK", provincia);
    }


    /**
     * Marks the first cinema matching both name and province; does nothing when none match. The
     * server only learns of it through actCinemasSelectedInServer.
     */
    public void appendCinemaSelected(String cine, String prov) {

        for (Cinema c : this._cinemas) {
            if (c.getProvincia().equals(prov)) {
                if (c.getName().equals(cine)) {
                    c.setSelectedByUser(true);
                    return;
                }
            }
        }
    }

    public void removeCinemaSelected(String cine, String prov) {
        for (Cinema c : this._cinemas) {
            if (c.getProvincia().equals(prov)) {
                if (c.getName().equals(cine)) {
                    c.setSelectedByUser(false);
                    return;
                }
            }
        }
    }

    /**
     * Sends the whole selection state of one province as two comma-joined name lists; cinemas of
     * other provinces are left out. With A and C selected and B not, the lists are "A,C" and "B".
     */
    public void actCinemasSelectedInServer(String prov){
        String listSelected="";
        String listUnselected="";

        for (Cinema c : this._cinemas) {
            if (c.getProvincia().equals(prov) && c.getSelectedByUser()) {
                if (listSelected.equals("")) {
                    listSelected = c.getName();
                }else{
                    listSelected = listSelected + "," + c.getName();
                }
            }else if (c.getProvincia().equals(prov) && !c.getSelectedByUser()) {
                if (listUnselected.equals("")) {
                    listUnselected = c.getName();
                }else{
                    listUnselected = listUnselected + "," + c.getName();
                }
            }
        }
        String url = _util.normalizaURL(g.getUrlServicios() +
                "/servicios/selectCines.aspx?" +
                "usuario=" + _userID +
                "&seleccionados=" + URLEncoder.encode(listSelected) +
                "&deseleccionados=" + URLEncoder.encode(listUnselected));
        // The selectCines reply is only logged; no listener is called.
        getDataFromURL(url, "selectCines", "");
    }

    /**
     * The cinema name is empty when _indexCinemaActual is -1. Longitude and latitude are added
     * with String.valueOf, for example "-3.7".
     */
    public void saveActivity(String act, String datos) {
        String cine = "";
        if (this._indexCinemaActual != -1) {
            cine = this._cinemas.get(this._indexCinemaActual).getName();
        }
        double longi= g.getLongitude(),lat = g.getLattitude();

        String url = _util.normalizaURL(g.getUrlServicios() +
                "/servicios/saveActivity.aspx?" +
                "usuario=" + _userID +
                "&cine=" + URLEncoder.encode(cine) +
                "&actividad=" + URLEncoder.encode(act) +
                "&datos=" + URLEncoder.encode(datos) +
                "&longitud=" + String.valueOf(longi) +
                "&latitud=" + String.valueOf(lat));
        getDataFromURL(url, "saveActivity", "");
    }



    /**
     * Reports the inverse of the flag that the download chain sets and clears.
     */
    public Boolean userDataDownloaded(){
        return !_downLoadInProgress;
    }

    /**
     * Clears all downloaded state first, so the getters return empty data until the chain fills
     * them again; the result comes back only through the listeners.
     */
    public void downLoadDataUser(String terminal){

        this._terminalID = terminal;
        this._downLoadInProgress=true;
        this._cinemas.clear();
        this._movies.clear();
        this._indexCinemaActual = -1;
        this._userID ="";
        this._cineSelected ="";
        this._provinciaSelected ="";
        Log.d("MoviEntrada", "downLoadDataUser: Started");
        String url = _util.normalizaURL(g.getUrlServicios() + "/servicios/getIdUserByTel.aspx?id_tel=" + _terminalID);
        getDataFromURL(url, "getIdUserByTel", "");
    }


    /**
     * Handles each reply by its request type, on the UI thread. A failed connection gives a null
     * stream, which convertStreamToString turns into null, so each step takes its "no data"
     * branch.
     */
    private void dataDownLoaded(String tipoDWL, String datoAdicional, InputStream is) {

        String jsonStr;

        switch(tipoDWL){
            // The reply must hold id_usuario and cine; a missing key throws inside the try, ending
            // the chain with NOK and "getIDUser".
            case "getIdUserByTel": //Fin descarga datos del server. ID del usuario asociado al SMARTPHONE.

                jsonStr = _util.convertStreamToString(is);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        _userID = jsonObj.getString("id_usuario");
                        _cineSelected = jsonObj.getString("cine");


                        Log.d("MoviEntrada", "getIdUserByTel: userID=" + _userID + " provincia=" + this._provinciaSelected + " cine=" + this._cineSelected);
                        Log.d("MoviEntrada", "downLoadCines: Started");
                        String url = _util.normalizaURL(g.getUrlServicios() + "/servicios/getCines.aspx?id_usuario=" + _userID);
                        getDataFromURL(url, "getCines", "");

                    } catch (Exception ex) {
                        Log.e("MoviEntrada", "downLoadDataUser Error:" + ex.getMessage());
                        llamarAlListener("downLoadDataUser", "NOK", "getIDUser");
                        _downLoadInProgress=false;
                    }
                }else{
                    Log.d("MoviEntrada", "downLoadDataUser: Sin datos al descargar getIdUserByTel.");
                    llamarAlListener("downLoadDataUser", "NOK", "getIDUser");
                    _downLoadInProgress=false;
                }

                break;

            // Each cinema is appended right after the clear, so loop index i is also its position
            // in _cinemas. If several names equal _cineSelected, the last one sets the province
            // and index.
            case "getCines": //Fin descarga cines asociados al usuario en el server.
                jsonStr = _util.convertStreamToString(is);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        JSONArray cines = jsonObj.getJSONArray("cines");

                        _cinemas.clear();

                        for (int i = 0; i < cines.length(); i++) {
                            JSONObject c = cines.getJSONObject(i);
                            String s = "downLoadCines cine=" + c.getString("nombre") + " prov=" + c.getString("provincia");
                            String nombre = c.getString("nombre");
                            String prov = c.getString("provincia");
                            String url = c.getString("url");
                            // The value is discarded, but getString throws when the key is
                            // missing, so a cinema without logo aborts the whole step.
                            c.getString("logo");
                            Boolean selected = c.getBoolean("selected");
                            s = s + " select=" + selected.toString();
                            Log.d("MoviEntrada", s);
                            _cinemas.add(new Cinema(nombre, prov, url, selected));
                            if (nombre.equals(_cineSelected)) {
                                _provinciaSelected = prov;
                                _indexCinemaActual = i;
                            }
                        }

                        Log.d("MoviEntrada", "downLoadPeliculas:Started");
                        String url = _util.normalizaURL(g.getUrlServicios() + "/servicios/getPeliculas.aspx?id_usuario=" + _userID);
                        getDataFromURL(url, "getPeliculas", "");

                    } catch (Exception ex) {
                        Log.e("MoviEntrada", "downLoadCines Error:" + ex.getMessage());
                        llamarAlListener("downLoadDataUser", "NOK", "downLoadCines");
                        _downLoadInProgress=false;
                    }

                }else{
                    Log.d("MoviEntrada", "downLoadCines. Sin datos al descargar getCines.");
                    llamarAlListener("downLoadDataUser", "NOK","downLoadCines");
                    _downLoadInProgress=false;
                }

                break;

            // The movie list is cleared before the reply is checked, so a failed reply leaves it
            // empty.
            case "getPeliculas": //Fin descarga información relativa a las peliculas.
                _movies.clear();
                jsonStr = _util.convertStreamToString(is);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        JSONArray peliculas = null;
                        // A reply without the peliculas key counts as success with no movies: the
                        // chain ends OK and skips sessions and posters.
                        try{
                            peliculas = jsonObj.getJSONArray("peliculas");
                        }catch(Exception ex) {
                            Log.d("MoviEntrada", "downLoadPeliculas:No hay peliculas");
                            _downLoadInProgress=false;
                            llamarAlListener("downLoadDataUser", "OK","");
                            return;
                        }

                        // Each movie needs all eight keys; one missing key aborts with NOK and
                        // leaves the movies read so far in the list.
                        for (int i = 0; i < peliculas.length(); i++) {
                            JSONObject p = peliculas.getJSONObject(i);

                            String id = p.getString("id");
                            String expediente = p.getString("expediente");
                            String titulo = p.getString("titulo");
                            String cartelURL = p.getString("cartel");
                            String trailer = p.getString("trailer");
                            String formato = p.getString("formato");
                            String duracion = p.getString("duracion");
                            String sinopsis = p.getString("sinopsis");

                            _movies.add(new Movie(id, titulo, expediente, duracion, formato, trailer, sinopsis, cartelURL));
                        }//del for

                        Log.d("MoviEntrada", "downLoadSesiones:Started");
                        String url = _util.normalizaURL(g.getUrlServicios() + "/servicios/getSesiones.aspx?id_usuario=" + _userID);
                        getDataFromURL(url, "getSesiones", "");

                    } catch (Exception ex) {
                        Log.e("MoviEntrada", "downLoadPeliculas Error:" + ex.getMessage());
                        llamarAlListener("downLoadDataUser", "NOK", "downLoadPelis");
                        _downLoadInProgress=false;
                    }

                }else{
                    Log.d("MoviEntrada", "downLoadPeliculas_ Sin datos al descargar getPeliculas.");
                    llamarAlListener("downLoadDataUser", "NOK", "downLoadPelis");
                    _downLoadInProgress=false;
                }

                break;

            // A missing sesiones key is only logged, and the step goes on to the posters.
            case "getSesiones": //Fin descarga información relativa a las sesiones.
                jsonStr = _util.convertStreamToString(is);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        JSONArray sesiones = null;

                        try{
                            sesiones = jsonObj.getJSONArray("sesiones");
                        }catch(Exception ex) {
                            Log.d("MoviEntrada", "downLoadSesiones:No hay sesiones");
                        }

                        if (sesiones != null) {
                            for (int i = 0; i < sesiones.length(); i++) {
                                JSONObject s = sesiones.getJSONObject(i);

                                // Every session needs dia, hora, pelicula, sala and url. A date
                                // that does not parse as dd/MM/yy throws and ends the chain with
                                // NOK.
                                String dia = s.getString("dia");
                                String hora = s.getString("hora");
                                String pelicula = s.getString("pelicula");
                                s.getString("sala");
                                String url = s.getString("url");

                                SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yy");

                                // Sessions are attached only to the current cinema; with no
                                // current cinema they are read and discarded.
                                if (this._indexCinemaActual >= 0) {
                                    this._cinemas.get(this._indexCinemaActual).addSession(formateador.parse(dia), hora, pelicula, url);
                                }
                            }//del for
                        }

                        // Poster downloads go one at a time; datoAdicional carries the index of
                        // the movie whose poster is being fetched, starting at "0".
                        if (_movies.size()>0) {
                            String cartel = _movies.get(0).getURLCartel();
                            Log.d("MoviEntrada", "downLoadImages:Started." + cartel);
                            String url = _util.normalizaURL(g.getUrlDownloaCarteles() + cartel);
                            getDataFromURL(url, "imgPelicula", "0");
                        }else{
                            _downLoadInProgress=false;
                            llamarAlListener("downLoadDataUser", "OK","");
                        }

                    } catch (Exception ex) {
                        Log.e("MoviEntrada", "downLoadSesiones Error:" + ex.getMessage());
                        _downLoadInProgress=false;
                        llamarAlListener("downLoadDataUser", "NOK", "downLoadSesiones");
                    }
                }else{
                    Log.d("MoviEntrada", "downLoadSesiones: Sin datos al descargar getSesiones.");
                    _downLoadInProgress=false;
                    llamarAlListener("downLoadDataUser", "NOK", "downLoadSesiones");
                }

                break;

            // datoAdicional is the index of the movie whose poster just arrived. After storing it,
            // the loop moves along the next movies: one whose poster the reuse check supplies is
            // skipped, and the first one still missing its poster is requested, which stops the
            // loop. With three movies and three different posters, reply "0" requests "1", reply
            // "1" requests "2", and reply "2" finds no next movie and reports OK.
            case "imgPelicula": //Fin descarga imagen cartel

                int indice = Integer.parseInt(datoAdicional);
                try {
                    Bitmap myBitmap = BitmapFactory.decodeStream(is);
                    if (is != null) is.close();
                    _movies.get(indice).setCartel(myBitmap);

                    while ((indice + 1) < _movies.size()) {

                        // Reutiliza el cartel si otra película con la misma URL ya lo tiene descargado.
                        for (Movie m : _movies) {
                            if ((m.get_id() != _movies.get(indice + 1).get_id()) &&
                                    (m.getURLCartel() == _movies.get(indice + 1).getURLCartel())) {
                                if (m.is_cartelDownloaded()) {
                                    _movies.get(indice + 1).setCartel(m.getCartel());
                                    break;
                                }
                            }
                        }
                        if (!_movies.get(indice + 1).is_cartelDownloaded()) {

                            String cartel = _movies.get(indice + 1).getURLCartel();
                            Log.d("MoviEntrada", "downLoadImages:Started." + cartel);
                            String url = _util.normalizaURL(g.getUrlDownloaCarteles() + cartel);
                            getDataFromURL(url, "imgPelicula", String.valueOf(indice+1));
                            break;
                        }else{
                            indice++;
                        }
                    }//while

                    // True only when no later movie is left to fetch, which ends the chain.
                    if (!((indice + 1) < _movies.size())) {
                        _downLoadInProgress = false;
                        llamarAlListener("downLoadDataUser", "OK", "");
                        Log.d("MoviEntrada", "downLoad finished");
                    }
                }catch(Exception ex){
                    Log.d("MoviEntrada", "downLoadCartel: Error al descargar cartel." + ex.getMessage());
                }
                break;

            // The server's resp value is passed on unchanged as the listener result, together with
            // the cinema name.
            case "changeToCine":
                jsonStr = _util.convertStreamToString(is);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        String resp = jsonObj.getString("resp");
                        Log.d("MoviEntrada", "changeToCine: resp=" + resp);
                        llamarAlListener("selectCinema", resp, datoAdicional);


                    } catch (Exception ex) {
                        Log.e("MoviEntrada", "changeToCine Error:" + ex.getMessage());
                        llamarAlListener("selectCinema", "NOK", datoAdicional);
                    }
                }else{
                    Log.d("MoviEntrada", "changeToCine: Sin datos al descargar getIdUserByTel.");
                    llamarAlListener("selectCinema", "NOK", datoAdicional);
                }
                break;

            // Only logged; callers get no notice of this reply.
            case "selectCines":
                jsonStr = _util.convertStreamToString(is);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        String resp = jsonObj.getString("resp");
                        Log.d("MoviEntrada", "selectCines: resp=" + resp);

                    } catch (Exception ex) {
                        Log.e("MoviEntrada", "selectCines Error:" + ex.getMessage());
                    }
                }else{
                    Log.d("MoviEntrada", "selectCines: Sin datos al descargar getIdUserByTel.");
                }
                break;
        }
    }

    /**
     * Runs one GET per instance: params are URL, request type and extra data, in that order. The
     * stream is opened in the background and passed to dataDownLoaded on the UI thread.
     */
    private class AsyncCallDWL extends AsyncTask<String, Void, InputStream> {

        String tipo;
        String datoAdicional;

        @Override
        protected InputStream doInBackground(String... params) {
            InputStream input = null;
            try {

                // Read before the URL is built, so a malformed URL still reaches dataDownLoaded
                // with the right type and a null stream.
                tipo = params[1];
                datoAdicional = params[2];

                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setAllowUserInteraction(false);
                // Redirects are not followed, so a redirect reply body is read as the answer.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5 * 1000);
                connection.setReadTimeout(10 * 1000);
                connection.connect();

                // The code value is not used; for an error status getInputStream throws an
                // IOException, which leaves input null.
                connection.getResponseCode();
                input = connection.getInputStream();

            } catch (IOException e) {
                Log.e("MoviEntrada", "HttpURLConnection. Exception: " + e.getMessage());
            }
            return input;
        }

        @Override
        protected void onPostExecute(InputStream result) {
           dataDownLoaded(tipo, datoAdicional, result);
        }

    }


    /**
     * Each call needs a new task, because an AsyncTask instance can run only once. A failure to
     * start is only logged and reaches no listener.
     */
    public void getDataFromURL(String reqUrl, String tipo, String datoAdicional){

        try{
            AsyncCallDWL task = new AsyncCallDWL();
            task.execute(reqUrl, tipo, datoAdicional);
        }catch(Exception ex){
            Log.e("MoviEntrada", "getDataFromURL. Exception: " + ex.getMessage());
        }
    }


}
