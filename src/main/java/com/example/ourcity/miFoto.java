/*
 * Holds a single photo path, set at construction and changeable later.
 */
package com.example.ourcity;

public class miFoto {
	private String ruta; 
    // Constructor
    public miFoto(String path) {
    	setRuta(path);
    }
	public String getRuta() {
		return ruta;
	}
	public void setRuta(String ruta) {
		this.ruta = ruta;
	} 
}
