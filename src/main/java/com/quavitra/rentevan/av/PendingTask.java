/*
 * Takes one package from the pending list in ApplicationStatusDB and starts an AppScanProtocol
 * scan for it on its own thread. The package is deleted from the pending list before that scan
 * starts.
 */
package com.quavitra.rentevan.av;

import android.content.Context;

import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.rentevan.baseproject.util.Logs;
import com.quavitra.rentevan.av.scanning.AppScanProtocol;

/**
 * Looks if there is a pending app to scan and starts scanning it.
 */
public class PendingTask extends Thread {
  public PendingTask() {
    super("pending task");
  }

  public void setcontext() {
  }

  private Context getcontext() {
    return RentevanApplication.getRentevanContext();
  }

  public void run() {
    Logs.ib("Pending task started");
    ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getcontext());
    int totalpendingapps = db.gettotalpendingapps();
    int totalappsinprocessing = db.gettotalappsinprocessing();
    // The database is closed after counting and reopened below to fetch the package.
    db.closeDb();

    // Example: 4 apps in processing stop here, while 3 still lets a new scan start. An empty or
    // negative pending count also stops here.
    if ((totalpendingapps <= 0) || (totalappsinprocessing > 3)) {
      return;
    }

    db = ApplicationStatusDB.getAppdb(getcontext());
    String mpackage = db.getpendingpackage();

    if (mpackage == null) {
      db.closeDb();
      return;
    } else {
      db.deletePendingPackage(mpackage);
      db.closeDb();
      AppScanProtocol app = new AppScanProtocol();
      app.setPackage(mpackage);
      app.setSettings(true);
      app.start();
    }
  }
}
