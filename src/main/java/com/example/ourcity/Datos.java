/*
 * Holds the application's shared constants as implicitly public static final interface fields: the
 * storage folder path and app name, preference keys and values, photo categories with their
 * parallel label and comment lists, numeric result codes for server replies, GPS and orientation
 * flags, and a default coordinate pair. Each value is fixed when the interface is first
 * initialised, so the storage path reflects the external storage directory at that moment.
 */
package com.example.ourcity;

import android.os.Environment;

import java.io.File;

/**
 * Almacena todos los datos comunes, constates y mensajes de la aplicacion 
 * 
 */
public interface Datos {


	/**
	 * Ends with a separator, so callers can append a file or folder name directly.
	 */
	String RUTA_APP = Environment.getExternalStorageDirectory() + File.separator +  "OurCitY" + File.separator;
	String NOMBRE_APP = "OurCitY";
	
	//Servidor del servicio web (propiedad del sistema ourcity.servidor); termina en separador
	String SERVIDOR = System.getProperty("ourcity.servidor", "http://203.0.113.10/ourcity/");
	
	//intervalos de pausa
	int PAUSA_LARGA = 5000;
	
	//Valores de Shared Preferences. Registro sencillo de datos de usuario
	int MODO_PRIVADO = 0;
	String EXISTE = "EXISTE";
	String OK = "OK";
	
	//Categorias de las fotos
	CharSequence[] clasificaciones = {"Comer","Regalar","Ver", "Beber"};
	/**
	 * Kept in the same order as clasificaciones, so index 2 pairs "Ver" with "Para visitar";
	 * adding a category means extending both arrays at the same position.
	 */
	CharSequence[] opcionesClasificacionFotos = {"Para comer","Para regalar", "Para visitar", "Para tomar algo" };
	/**
	 * Six entries, the ratings 0 to 5 as text, so each entry's index equals its value.
	 */
	CharSequence[] valoracionFotos = {"0","1","2","3","4","5"};
	
	
	//Indicadores de upload 
	CharSequence[] uploadArchivo = {"Cargando...","Subiendo archivo.."};
	
	//Mensajes alerta
	String ERR_CAMARA_NO_EXISTE = "No se ha detectado ninguna cámara en el móvil";
	
	//GPS
	int GPS_ACTIVADO = 1;
	int GPS_DESACTIVADO = 0;
	int NETWORK_ACTIVADO = 2;
	
	//TIPO PROVIDER
    String GPS = "GPS_PROVIDER";
    String NETWORK = "NETWORK_PROVIDER";
    
    //ORIENTACIONES DE FOTOS
	int FOTO_VERTICAL = 1;                                      
	int FOTO_HORIZONTAL = 2;
	
	//RESPUESTAS DE SERVIDOR
	int USUARIO_VALIDADO = 20;                                      
	/**
	 * Result codes are grouped by range: 10s for photos, 20s for users, 30s for ratings and
	 * comments, 40s for backups; new codes belong inside their group so values never collide.
	 */
	int USUARIO_NO_VALIDADO = 21;
	int USUARIO_EXISTE = 22;
	int CONEXION_PERDIDA = 23;
	int PROBLEMAS_SQL = 24;
	int DATOS_USUARIO_INCORRECTOS = 25;
	
	//RESPUESTAS DE LAS FOTOS
	int FOTO_GUARDADA = 10;                                      
	int FOTO_NO_GUARDADA = 11;
	int FOTO_EXISTENTE = 12;
	int FOTO_ELIMINADA = 13;
	int FOTO_NO_ELIMINADA = 14;
	int ERROR_CONEXION_INTERNET = 15;
		
	//RESPUESTA DE LOS COMENTARIOS
	int FOTO_VALORADA = 30;                                      
	int FOTO_NO_VALORADA = 31;
	int COMENTARIO_NO_REALIZADO = 32;
	
	//RESPUESTAS DE LAS COPIAS DE SEGURIDAD
	int OK_BACKUP = 40;                                      
	int KO_BACKUP = 41;
	int OK_RESTORE = 42;
	
	//Array de String con los comentarios para   "Donde comer"
	CharSequence[] comentariosComer = {"Buen precio" ,
			  						   "Para ir con pareja",
			  						   "Buen servicio y buena comida",
			  						   "Bien ubicado",
			  						   "Bien en calidad/precio",
			  			};
	
	/**
	 * Like comentariosComer, each comment list has five entries; the trailing comma after the last
	 * one adds no element.
	 */
	CharSequence[] comentariosRegalar = {"Buen regalo" ,
										 "Para mi pareja",
										 "Para la familia",
										 "Buen precio",
										 "Indispensable",
	};
	
	CharSequence[] comentariosVer = {"Vistas increibles" ,
									 "No me lo puedo perder",
									 "Lugar muy especial",
									 "Para ir en grupo",
									 "Muy interesante",
	};
	
	CharSequence[] comentariosBeber = {"Muy buen ambiente" ,
									   "Buen precio",
									   "Cocteles estupendos",
									   "Abierto hasta tarde",
									   "Para ir a bailar",
	};
		 
	//Delimitador línea
	String LS = System.getProperty("line.separator");
		
	//VALOR POR DEFAULT DE LATITUD Y LONGITUD
	double[] ultLatLon = {0d,0d};
	                                 
}
