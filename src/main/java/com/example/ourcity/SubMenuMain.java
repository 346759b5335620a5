/*
 * Action provider that fills its submenu with four section choices and handles their clicks
 * itself. Choosing one stores the matching Datos.clasificaciones entry as the CARPETA preference
 * and opens SegundoNivelFoto, which reads that preference to show the section.
 */
package com.example.ourcity;

import android.content.Context;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class SubMenuMain extends ActionProvider implements MenuItem.OnMenuItemClickListener{
    private Context contextAPP;

    public SubMenuMain(Context context) {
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
        // Clearing first stops the four items from being added again each time the submenu is
        // prepared.
        subMenu.clear();

        // Item ids 0 to 3 are used as indexes into Datos.clasificaciones in onMenuItemClick, so
        // entries added or reordered here must stay in step with that array.
        subMenu.add(0, 0, 0, "¿Dónde Comer?").setIcon(R.drawable.submenu_comer).setOnMenuItemClickListener(this);
        subMenu.add(0, 1, 1, "¿Qué Regalar?").setIcon(R.drawable.submenu_regalo).setOnMenuItemClickListener(this);
        subMenu.add(0, 2, 2, "¿Qué visitar?").setIcon(R.drawable.submenu_ver).setOnMenuItemClickListener(this);
        subMenu.add(0, 3, 4, "¿Dónde Tomar Algo?").setIcon(R.drawable.submenu_beber).setOnMenuItemClickListener(this);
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

        Intent iClas= new Intent(this.contextAPP, SegundoNivelFoto.class);
        Utilidades ut= new Utilidades(contextAPP);

        ut.setSharedPreferences("CARPETA", (String) Datos.clasificaciones[id]);

        this.contextAPP.startActivity(iClas);
        return true;
    }
}
