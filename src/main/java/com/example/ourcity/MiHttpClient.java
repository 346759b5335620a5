package com.example.ourcity;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Clase MiHttpClient
 *
 * Cliente HTTP que envía al servidor un formulario multipart/form-data (campos de texto y un fichero).
 */
public class MiHttpClient {

	private static final String LINEA = "\r\n";
	private final String limite = "----OurCitY" + System.currentTimeMillis();
	private String url;
	private HttpURLConnection con;
	private OutputStream os;

	public MiHttpClient(String url, Context context) {
		this.url = url;
	}

	/** Abre la conexión POST con el cuerpo multipart. */
	public void connectForMultipart() throws IOException {
		con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + limite);
		os = con.getOutputStream();
	}

	/** Añade un campo de texto al formulario. */
	public void addFormPart(String nombre, String valor) throws IOException {
		escribir("--" + limite + LINEA);
		escribir("Content-Disposition: form-data; name=\"" + nombre + "\"" + LINEA);
		escribir("Content-Type: text/plain; charset=UTF-8" + LINEA + LINEA);
		escribir(valor + LINEA);
	}

	/** Añade un fichero al formulario. */
	public void addFilePart(String nombre, String nombreFichero, byte[] datos) throws IOException {
		escribir("--" + limite + LINEA);
		escribir("Content-Disposition: form-data; name=\"" + nombre + "\"; filename=\"" + nombreFichero + "\"" + LINEA);
		escribir("Content-Type: application/octet-stream" + LINEA + LINEA);
		os.write(datos);
		escribir(LINEA);
	}

	/** Cierra el formulario. */
	public void finishMultipart() throws IOException {
		escribir("--" + limite + "--" + LINEA);
		os.flush();
		os.close();
	}

	/** Devuelve la respuesta del servidor como texto. */
	public String getResponse() throws IOException {
		InputStream is = con.getInputStream();
		ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int leidos;
		while ((leidos = is.read(buffer)) != -1) {
			respuesta.write(buffer, 0, leidos);
		}
		is.close();
		con.disconnect();
		return respuesta.toString("UTF-8");
	}

	private void escribir(String texto) throws IOException {
		os.write(texto.getBytes("UTF-8"));
	}
}
