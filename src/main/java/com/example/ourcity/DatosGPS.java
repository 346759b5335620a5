/*
 * Turns decimal coordinates into the pieces used for EXIF GPS tags, a hemisphere letter plus a
 * degrees/minutes/seconds rational string, and estimates the distance between two points. The
 * string conversion reuses one static StringBuilder, so it is synchronized to stop concurrent
 * calls from interleaving in the shared buffer.
 */
package com.example.ourcity;

/**
 * 
 * Almacena todos los datos necesarios para gestionar las 
 * coordenadas GPS de las fotos
 * 
 */
public class DatosGPS {
		private static StringBuilder sb = new StringBuilder(20);
        /**
         * Referencia de latitud: "S" si es negativa, "N" en otro caso
         */
        public static String latitudRef(double latitud) {
            // The comparison is strict, so zero, including negative zero, yields "N".
            return latitud < 0.0d ? "S" : "N";
            
        }

        /**
         * Referencia de longitud: "W" si es negativa, "E" en otro caso
         */
        public static String longitudRef(double longitud) {
            
            return longitud < 0.0d ? "W" : "E";
        }

        /**
         * Conversion de formato para  String  exif data
         * (grados/1,minutos/1,segundos*1000/1000,)
         * */
        public final  static synchronized String conversor(double latitudLongitud) {
            // The sign is dropped here and carried by latitudRef or longitudRef; for 40.5 the
            // degrees are 40, then 40.5*60-2400 gives 30 minutes, then 0 seconds, so the result is
            // "40/1,30/1,0/1000," with a trailing comma.
            latitudLongitud = Math.abs(latitudLongitud);
            int degree = (int) latitudLongitud;
            latitudLongitud *= 60;
            latitudLongitud -= (degree * 60.0d);
            int minute = (int) latitudLongitud;
            latitudLongitud *= 60;
            latitudLongitud -= (minute * 60.0d);
            // Seconds keep three decimals by scaling by 1000 and truncating, which matches the
            // "/1000" denominator.
            int second = (int) (latitudLongitud * 1000.0d);

            sb.setLength(0);
            sb.append(degree);
            sb.append("/1,");
            sb.append(minute);
            sb.append("/1,");
            sb.append(second);
            sb.append("/1000,");
            return sb.toString();
        }

		/**
		 * Calcula la distancia en km entre dos puntos
		 * reciibe las coordenadas en double {latitud, longitud}
		 */

		public final static synchronized double getDistanciaEntrePuntos(double[] posActual, double[] posFoto){
			double degtorad = 0.01745329;
			double radtodeg = 57.29577951;
			double lat1 = posActual[0]; 
			double lat2 = posFoto[0];
			double long1 = posActual[1];
			double long2 = posFoto[1];
			double dlong = long1 - long2;
			double dvalue = (Math.sin(lat1*degtorad) * Math.sin(lat2*degtorad))
			+ (Math.cos(lat1*degtorad) * Math.cos(lat2*degtorad)
			* Math.cos(dlong*degtorad));
			// Spherical law of cosines: dd is the central angle in degrees, and 111.302 km per
			// degree turns it into distance, so (0,0) to (0,1) gives dd = 1 and about 111.3 km.
			double dd = Math.acos(Math.min(dvalue, 1))*radtodeg;

			double km=111.302*dd;
			km=100*km/100;
			return km;
		} 

}
