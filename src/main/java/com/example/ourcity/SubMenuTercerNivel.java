package com.example.ourcity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class SubMenuTercerNivel extends ActionProvider implements MenuItem.OnMenuItemClickListener {

	private Context contextAPP;
	
	public SubMenuTercerNivel(Context context) {
		super(context);
		this.contextAPP = context;
	}

	/**
	  * The following method is called by the Android Action Bar to render the first level menu
	  */
	@Override
	public View onCreateActionView() {
		return null;
	}
	
	/**
	  * The following method is called by the Android Action Bar to render the second+ level of menu
	  */
	@Override
	public void onPrepareSubMenu (SubMenu subMenu) {
		super.onPrepareSubMenu(subMenu);
		subMenu.clear();
		Utilidades ut = new Utilidades(contextAPP);
		String carpeta = ut.getSharedPreferences("CARPETA");
			
		if("Comer".equals(carpeta)){
			for(int i = 0;i<Datos.comentariosComer.length;i++){
				subMenu.add(0,i,i,Datos.comentariosComer[i]).
				setOnMenuItemClickListener(this);
			}
		}
		if("Regalar".equals(carpeta)){
			for(int i = 0;i<Datos.comentariosRegalar.length;i++){
				subMenu.add(0,i,i,Datos.comentariosRegalar[i]).
				setOnMenuItemClickListener(this);
			}
		}
		if("Ver".equals(carpeta)){
			for(int i = 0;i<Datos.comentariosVer.length;i++){
				subMenu.add(0,i,i,Datos.comentariosVer[i]).
				setOnMenuItemClickListener(this);
			}
		}
		if("Beber".equals(carpeta)){
			for(int i = 0;i<Datos.comentariosBeber.length;i++){
				subMenu.add(0,i,i,Datos.comentariosBeber[i]).
				setOnMenuItemClickListener(this);
			}
		}
	        
	}
	
	/**
	 * This method controls whether the sub menu appears or not
	 * @return true if the submenu is to be displayed, otherwise false.
	 */
	@Override
	public boolean hasSubMenu () {
	    return true;
	}
	
	@Override
	public boolean onPerformDefaultAction() {
		return super.onPerformDefaultAction();

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent abrirClas = new Intent(contextAPP,TercerNivelUbicacion.class);
		Utilidades ut = new Utilidades(contextAPP);
		ut.setSharedPreferences("FILTRO", (String) item.getTitle());
		abrirClas.putExtra("posActual", ((Activity) contextAPP).getIntent().getDoubleArrayExtra("posActual"));
		contextAPP.startActivity(abrirClas);
		return true;
   }

}
