/*
 * Action provider with two submenu entries: backup (id 0) and restore (id 1). Both build the same
 * ConsultarBackup request for the user in the USUARIO preference and start TareaPrePostBackup.
 * They differ only in the mode string, BACKUP or RESTORE, passed to it.
 */
package com.example.ourcity;

import android.app.Activity;
import android.content.Context;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SubMenuMainBKP extends ActionProvider implements MenuItem.OnMenuItemClickListener {
    /**
     * Must be an Activity, since onMenuItemClick casts it to Activity for the task; any other
     * Context type would throw ClassCastException there.
     */
    private Context contextAPP;

    public SubMenuMainBKP(Context context) {
        super(context);
        this.contextAPP=context;
    }

    @Override
    public View onCreateActionView() {
        return null;
    }


    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        super.onPrepareSubMenu(subMenu);
        // Clearing stops the two entries from piling up on each preparation.
        subMenu.clear();

        subMenu.add(0, 0, 0, "Copia de Seguridad").setOnMenuItemClickListener(this);
        subMenu.add(0, 1, 1, "Restaurar Copia").setOnMenuItemClickListener(this);

    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return super.onPerformDefaultAction();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        Utilidades ut= new Utilidades(contextAPP);

        //si el usuario quiere hacer una copia de seguridad en el servidor:
        if (id==0){

            String url = null;
            try {
                url = Datos.SERVIDOR + "ConsultarBackup?usuario=" + URLEncoder.encode(ut.getSharedPreferences("USUARIO"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            TareaPrePostBackup tareaPreBKP = new TareaPrePostBackup((Activity)contextAPP, ut.getSharedPreferences("USUARIO"), "BACKUP");
            tareaPreBKP.execute(new String[]{url});
        }

        //si el usuario quiere recuperar información a partir de una copia de seguridad alojada en el servidor
        if (id==1){
              String url = null;
            try {
                url = Datos.SERVIDOR + "ConsultarBackup?usuario=" + URLEncoder.encode(ut.getSharedPreferences("USUARIO"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            TareaPrePostBackup tareaPreBKP = new TareaPrePostBackup((Activity)contextAPP, ut.getSharedPreferences("USUARIO"), "RESTORE");
            tareaPreBKP.execute(new String[]{url});
        }
        // Returns true for every id, marking the click handled even for ids other than 0 and 1,
        // which do nothing.
        return true;
    }
}
