package com.example.ourcity;

//DEFINICIÓN DE LOS PERMISOS NECESARIOS PARA LA VISUALIZACIÓN DE LOS MAPAS DE GOOGLE ONLINE
/**
 * Class Manifest
 */
public final class Manifest{
    
    public static final class permission{

    	/**
    	 * String - Permiso para recibir los mapas de Google.
    	 */
    	public static final String MAPS_RECEIVE = "com.example.ourcity.permission.MAPS_RECEIVE";
    }
}
