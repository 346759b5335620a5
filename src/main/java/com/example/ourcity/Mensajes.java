package com.example.ourcity;

import android.os.Environment;

import java.io.File;

/**
 * <b>Mensajes</b> : Interfaz que define todos los mensajes que son mostrados al usuario
 */

public interface Mensajes {
	
	
	/**
	 * Ruta donde se encuentran las fotos de la aplicacion
	 */
	public final String FOTO_PATH = Environment.getExternalStorageDirectory() + File.separator + "OurCitY";
	
	/**
	 * Mensaje de Error: no se ha detectado ninguna cámara en el móvil
	 */
	public final String ERR_CAMARA_NO_EXISTE = "No se ha detectado ninguna cámara en el móvil";

	/**
	 * Compartir_Foto (Mensaje informativo): no hay contactos con la aplicación a quienes enviar la foto
	 */
	public final String NO_HAY_CONTACTOS_COINCIDENTES = "No tienes ningún contacto a quien enviar esta imagen que tenga esta aplicación";
	
	/**
	 * Mensaje de Error: Ha habido un problema al clasificar la foto
	 */
	public final String ERR_FOTO_EXISTE = "Ha habido un problema al clasificar la foto";
	
	/**
	 * Mensaje de Error: Se ha producido un error al crear las carpetas de la aplicación. Salga y vuelva a entrar
	 */
	public final String ERR_CREACION_CARPETAS_APP = "Se ha producido un error al crear las carpetas de la aplicación. Salga y vuelva a entrar";

	/**
	 * Mensaje de Error: Ha habido un problema al guardar el comentario. Pruebalo más tarde
	 */
	public final String ERR_COMENTAR_FOTO = "Ha habido un problema al guardar el comentario. Pruebalo más tarde";

	/**
	 * Mensaje de Error: Error en la obtención de datos del servidor. Es posible que el servicio no esté operativo en estos momentos.\nPrueba más tarde
	 */
	public final String ERR_OBTENER_DATOS_SERVIDOR = "Error en la obtención de datos del servidor. Es posible que el servicio no esté operativo en estos momentos.\nPrueba más tarde";

	/**
	 * Mensaje de Error: el GPS debe estar activado para utilizar la cámara
	 */
	public final String ERR_GPS_DESACTIVADO = "Para utilizar la cámara previamente tienes que colocar el GPS en Alta precision o Ahorro de energía";

	/**
	 * Mensaje de Error: Ha habido un problema con la valoración. Pruebalo más tarde
	 */
	public final String ERR_VALORACION = "Ha habido un problema con la valoración. Pruebalo más tarde";

	/**
	 * Mensaje de Error: Error en la descarga de la foto. Prueba más tarde
	 */
	public final String ERR_DESCARGA_FOTO = "Error en la descarga de la foto. Prueba más tarde";
	
	/** 
	 * Mensaje de Error: Todos los campos deben estar rellenados para formalizar el registro
	 */
	public final String ERR_CAMPOS_INCOMPLETOS = "Todos los campos deben estar rellenados para formalizar el registro";
	
	/**
	 * Mensaje de Error: El usuario ya existe
	 */
	public final String ERR_USUARIO_EXISTE = "El usuario ya existe";
	
	/**
	 * Mensaje de Error: No ha sido posbile conectar con la base de datos. Pruebalo más tarde
	 */
	public final String ERR_CONEXION_BBDD = "No ha sido posbile conectar con la base de datos. Pruebalo más tarde";
	
	/**
	 * Mensaje de Error: problema en la base de datos
	 */
	public final String ERR_SENTECIA_SQL = "Ha habido un problema en la base de datos. Pruebalo más tarde";
	
	/**
	 * Mensaje de Error: Ha habido un problema en el registro. Pruebalo más tarde
	 */
	public final String ERR_REGISTRO = "Ha habido un problema en el registro. Pruebalo más tarde";
	
	/**
	 * Mensaje de Error: Error al iniciar sesión por datos incorrectos
	 */
	public final String ERR_DATOS_INCORRECTOS =  "Usuario o contraseña incorrecta";
	
	/**
	 * Mensaje de Error: Error de conexión a internet
	 */
	public final String ERR_CONEXION_INTERNET =  "Ha sido imposible conectarse con el servidor.\nComprueba la conexión a internet";
}
