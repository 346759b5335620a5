/*
 * Plain data holder for one photo: owner, name or path, coordinates, comment, rating and
 * orientation. The constructor sets them all, setters change them, and descripcionFoto renders a
 * one-line text. Nothing is validated, so any value, including a null string, is stored as given.
 */
package com.example.ourcity;

/**° Clase foto
 * Contiene todos los metodos necesarios  |
 * para el manejo de fotos de usuario     |
 * para poder mostrar por pantalla        |
 * posteriormente                         |
 */

public class Foto {
	
	//ATRIBUTOS
	private String usuario;
	private String nombreFoto;
	private double longitud;
	private double latitud;
	private String comentario;
	private int valoracion;
	private int orientacionFoto;
	
	//CONSTRUCTOR
	public Foto(String user, String nomFoto, double lon,double lat,String com1, int pos, int ori){
		
		// Parameter order is longitude before latitude; pos is stored as the rating and com1 as
		// the comment.
		this.usuario = user;
		this.nombreFoto = nomFoto;
		this.longitud = lon;
		this.latitud = lat;
		this.comentario = com1;
		this.valoracion = pos;
		this.orientacionFoto = ori;
		
	}

	
	//Setters y getters para trabajar
	public String getNombreFoto() {
		return nombreFoto;
	}

	public void setNombreFoto(String nombreFoto) {
		this.nombreFoto = nombreFoto;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String user) {
		this.usuario = user;
	}

	public double getLongitud() {
		return longitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public double getLatitud() {
		return latitud;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public int getValoracion() {
		return valoracion;
	}

	public void setValoracion(int valoracion) {
		this.valoracion = valoracion;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
	
	
	// Devuelve una descripción con usuario, nombre y coordenadas de la foto
	
	public String descripcionFoto(){
		// User "u", photo "f.jpg", longitude 2.5 and latitude 41.0 give "User: u ha hecho la foto:
		// f.jpg con long:lat= 2.5:41.0 " with a trailing space; null fields print as "null".
		return  "User: "+usuario+
				" ha hecho la foto: "+nombreFoto+
				" con long:lat= "+longitud+":"+latitud+" ";
	}


	public int getOrientacionFoto() {
		return orientacionFoto;
	}


	public void setOrientacionFoto(int orientacionFoto) {
		this.orientacionFoto = orientacionFoto;
	}
	
	

}
