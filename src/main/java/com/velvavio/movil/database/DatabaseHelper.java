/*
 * Owns the app's single local SQLite database: getInstance hands out one shared helper, and the
 * Android SQLiteOpenHelper machinery calls onCreate once when the file is new, onUpgrade or
 * onDowngrade when the stored version differs from the one given to the constructor, and onOpen on
 * every open after those. onCreate lays down the full set of tables. onOpen then repeats IF NOT
 * EXISTS statements for five of them and adds four tables that onCreate never makes, so those are
 * present on every open whatever way the file was first built. No rows are written here.
 */
package com.velvavio.movil.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * A table added only to onCreate reaches new database files only; onUpgrade changes nothing, so a
 * table that existing files also need has to be added in onOpen with IF NOT EXISTS.
 */
public class DatabaseHelper extends SQLiteOpenHelper{
    private String tag = DatabaseHelper.class.getSimpleName();
    public static DatabaseHelper instance;

    public DatabaseHelper(Context context) {

        // Version 2 is compared with the version stored in the file: a new file gets onCreate, a
        // file at version 1 gets onUpgrade(db, 1, 2), and a file above 2 gets onDowngrade. The
        // null factory means the default cursor factory.
        super(context, "1.8.8.db", null, 2);
    }

    /**
     * synchronized so two threads calling at once cannot both see null and build two helpers; only
     * the first caller's context is used, and later contexts are ignored once instance is set.
     */
    public static synchronized DatabaseHelper getInstance(Context context){
        if(instance==null){
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Runs inside a transaction the framework opens, so if any statement below throws, all
     * creation is rolled back and the open fails.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite treats these declared types only as affinities: VARCHAR lengths are not enforced
        // and NUMERIC or NUMBER precision such as (100,0) does not bound values. mdloMdloId
        // INTEGER PRIMARY KEY makes that column the rowid, so inserting an existing mdloMdloId
        // fails unless the insert asks to replace or ignore.
        db.execSQL("CREATE TABLE menu( emprsaSlug VARCHAR(100) ,mdloEmprsaAlias VARCHAR(100) ,mdloEmprsaEmprsaId INTEGER ,mdloEmprsaLogo VARCHAR(100) ,mdloEmprsaMdloId INTEGER ,mdloEmprsaMvil VARCHAR(100) ,mdloEmprsaSlug VARCHAR(100) ,mdloLogo VARCHAR(100) ,mdloMdloId INTEGER PRIMARY KEY ,mdloNmbre VARCHAR(100) ,mdloOrden BIT ,mdloSlug VARCHAR(10) ,rolId INTEGER ,rolNombre VARCHAR(13) )");
        // The table-level PRIMARY KEY on the INTEGER column clntePrsnaId also makes it the rowid,
        // so cliente holds one row per clntePrsnaId.
        db.execSQL("CREATE TABLE \"cliente\" (`rtaId` NUMERIC(100,0),rtaNmbre VARCHAR(42) "+//2 campos
                        ", `capitalInetereses` NUMERIC(100,0)" +//3
                        ", `capitalPagado` NUMERIC(100,0)" +//4
                        ", `capitalPrestado` NUMERIC(100,0)"+//5
                        ", `capitalRestante` NUMERIC(100,0)"+//6
                        ", `clnteFchaCrdo` VARCHAR(29) " +//7
                        ", `prsnaDprtmntoNombre` VARCHAR(100)"+//8
                        ", `prsnaDprtmnto` VARCHAR(100) "+//9
                        ", `prsnaCdadNombre` VARCHAR(100)"+//10
                        ",`prsnaCdad` VARCHAR(100)"+//11
                        ", `clnteLngtud` NUMERIC(100,0)"+//12
                        ", `clnteLttud` NUMERIC(100,0)"+//13
                        ", `clntePrsnaId` INTEGER"+//14
                        ", `css` VARCHAR(100)"+//15
                        ", `descuentoInteres` NUMERIC(100,0)"+//16
                        ", `descuentoMora` NUMERIC(100,0)"+//17
                        ", `emprsaNmbre` VARCHAR(15)"+//18
                        ", `enmora` VARCHAR(10)"+//19
                        ", `mora` NUMERIC(10,0)" +//20
                        ", `proximaCuota` NUMERIC(10,0)" +//21 campos
                        ", `prsnaAplldo` VARCHAR(100)" +
                        ", `prsnaAprtmnto` VARCHAR(30)" +
                        ", `prsnaCrreoElctrnco` VARCHAR(100)" +
                        ", `prsnaDrccion` VARCHAR(100)" +
                        ", `prsnaNmbre` VARCHAR(100)" +
                        ", `prsnaNmroIdntfccion` VARCHAR(20)" +
                        ", `prsnaOfcna` VARCHAR(100)" +
                        ", `prsnaPais` VARCHAR(30)" +
                        ", `prsnaTlfnoCllar` INTEGER" +
                        ", `prsnaTlfnoFjo` VARCHAR(30)" +
                        ", `saldoMora` NUMERIC(100,0)" +
                        ", `tipoClnteEmprsaEmprsaId` INTEGER" +
                        ", `tipoClnteEmprsaTpoClnteId` INTEGER" +
                        ", `tpoNmbre` VARCHAR(100)" +
                        ", `vencidas` INTEGER" +
                        ", `prsnaCmpo2` VARCHAR(100) " +
                        ",`prsnaCmpo3` VARCHAR(100) " +
                        ",`prsnaCmpo4` VARCHAR(100) " +
                        ", PRIMARY KEY(`clntePrsnaId`) )");

        // prsnaTlfnoCllar is INTEGER here as in cliente, so text made only of digits stored there
        // is converted to an integer and a leading zero is dropped.
        db.execSQL("CREATE TABLE usuario( cntroCstoNmbre VARCHAR(100) " +
                ",emprsaNmbre VARCHAR(100) " +
                ",emprsaSlug VARCHAR(100) " +
                ",estdoUsrioNombre VARCHAR(100) " +
                ",grpoNbre VARCHAR(100) " +
                ",prsnaAplldo VARCHAR(100) " +
                ",prsnaCrreoElctrnco VARCHAR(100) " +
                ",prsnaEmprsaId INTEGER " +
                ",prsnaFchaCrdo VARCHAR(100) " +
                ",prsnaFchaRvsion VARCHAR(100) " +
                ",prsnaNmbre VARCHAR(100) " +
                ",prsnaNmroIdntfccion VARCHAR(100) " +
                ",prsnaTlfnoCllar INTEGER " +
                ",prsnaTpoIdntfccionId INTEGER " +
                ",tpoCntroCstoNmbre VARCHAR(100) " +
                ",tpoGrpoNmbre VARCHAR(100) " +
                ",usrioCntroCstoId INTEGER " +
                ",usrioDrccnesPrmtdas VARCHAR(100) " +
                ",usrioEmprsaId INTEGER " +
                ",usrioEstdoUsrio NUMBER(100,0) " +
                ",usrioFchaCrdo VARCHAR(100) " +
                ",usrioGrpoId INTEGER " +
                ",usrioId INTEGER PRIMARY KEY " +
                ",usrioIdPrptrioId INTEGER " +
                ",usrioIncioAtmtco VARCHAR(100) " +
                ",usrioRecrdarClve VARCHAR(100) " +
                ",usrioRolEmprsaRolId NUMBER(100,0) " +
                ",usrioUsrio VARCHAR(100)" +
                ",prsnaTlfnoFjo VARCHAR(100)" +
                ",`prsnaCmpo3` VARCHAR(100)" +
                ")");
        db.execSQL("CREATE TABLE divisionpolitica( c_digo_dane_del_departamento VARCHAR(14) ,c_digo_dane_del_municipio VARCHAR(14)  ,departamento VARCHAR(180) ,municipio VARCHAR(180) ,region VARCHAR(136) )");
        // Every tipo_cliente column is NOT NULL, so an insert missing any of the four values
        // fails.
        db.execSQL("CREATE TABLE \"tipo_cliente\" ( `emprsaNmbre` VARCHAR(100) NOT NULL, `tipoClnteEmprsaEmprsaId` INTEGER NOT NULL, `tipoClnteEmprsaTpoClnteId` INTEGER NOT NULL, `tpoNmbre` VARCHAR(100) NOT NULL, PRIMARY KEY(`tipoClnteEmprsaTpoClnteId`) )");

        db.execSQL("CREATE TABLE ordenadorCliente( ordndorCtgria INTEGER NOT NULL ,ordndorDscrpcion VARCHAR(42) NOT NULL ,ordndorId INTEGER PRIMARY KEY  ,ordndorVlor VARCHAR(32) NOT NULL )");
        // valorizador_v2 and modalidadpago_v2 are created again the same way in onOpen; the two
        // copies of each statement have to match, because whichever runs first fixes the columns
        // and the other is then skipped.
        db.execSQL("CREATE TABLE  IF NOT EXISTS  valorizador_v2 ( vlrzdorEmprsaEmprsaId INTEGER ,vlrzdorId INTEGER PRIMARY KEY ,vlrzdorNmbre VARCHAR(100) ,vlrzdorOrden INTEGER   )");
        db.execSQL("CREATE TABLE  IF NOT EXISTS  modalidadpago_v2 ( mdldadPgoId INTEGER PRIMARY KEY ,mdldadPgoNmbre VARCHAR(100) ,mdldadPgoNmroDias NUMBER(2,0),mdldadPgoOrden NUMBER(100,0) )");
        db.execSQL("CREATE TABLE favoritos( clnteFvrtoClnteId INTEGER ,clnteFvrtoFcha VARCHAR(32) ,clnteFvrtoId INTEGER PRIMARY KEY ,clnteFvrtoUsrioId INTEGER )");

        // Amount columns declared NUMBER(25,0) only get numeric affinity, so fractional amounts
        // are kept as stored, not rounded to whole units.
        db.execSQL("CREATE TABLE cuota( ctaCptal NUMBER(25,0) ,ctaCsto NUMBER(25,0) ,ctaId INTEGER PRIMARY KEY ,ctaIntresCrrnte NUMBER(25,0) ,ctaSlctudCrdtoId INTEGER ,ctaTtalPgar NUMBER(25,0) ,ctaVncmnto VARCHAR(25) ,mora NUMBER(25,0) ,pagar VARCHAR(25) ,pgoCtaCptal NUMBER(25,0) ,pgoCtaCsto NUMBER(25,0) ,pgoCtaDscntoIntres NUMBER(25,0) ,pgoCtaDscntoMra NUMBER(25,0) ,pgoCtaIntres INTEGER ,pgoCtaIntresMra NUMBER(25,0) ,pgoCtaTtalPgar NUMBER(25,0) )");
        db.execSQL("CREATE TABLE pagos( clnteId INTEGER ,ctaSlctudCrdtoId INTEGER ,ctaVncmnto VARCHAR(100) ,pgoCtaCptal NUMBER(100,0) ,pgoCtaCsto NUMBER(100,0) ,pgoCtaCtaId INTEGER ,pgoCtaDscntoIntres NUMBER(100,0) ,pgoCtaDscntoMra NUMBER(100,0) ,pgoCtaFchaPgo VARCHAR(100) ,pgoCtaId INTEGER PRIMARY KEY ,pgoCtaIntres NUMBER(100,0) ,pgoCtaIntresMra NUMBER(100,0) ,pgoCtaMdio VARCHAR(100) ,pgoCtaObsrvcion VARCHAR(100) ,pgoCtaTtalPgar NUMBER(100,0) ,pgoCtaUsrioId INTEGER ,prsnaNmbre VARCHAR(100) ,prsnaNmroIdntfccion VARCHAR(100) ,slctudCrdtoClntePrsnaId INTEGER ,slctudCrdtoEmprsaId INTEGER ,slctudCrdtoVlor INTEGER ,usrioUsrio VARCHAR(100) )");

        db.execSQL("CREATE TABLE TIPOSOLICITUDCREDITO( tpoSlctudCrdtoEmprsaId INTEGER ,tpoSlctudCrdtoId INTEGER PRIMARY KEY ,tpoSlctudCrdtoNmbre VARCHAR(100) )");
        db.execSQL("CREATE TABLE ruta( cantidadClientes NUMBER(100,0) "+
        ",capitalPagado NUMBER(100,0) "+
        ",capitalPrestado NUMBER(100,0) "+
        ",capitalRestante NUMBER(100,0) "+
        ",descuentoInteres NUMBER(100,0) "+
        ",descuentoMora NUMBER(100,0) "+
        ",emprsaNmbre VARCHAR(100) "+
        ",intereses NUMBER(100,0) "+
        ",mora NUMBER(100,0) "+
        ",proximasCuotas NUMBER(100,0) "+
        ",rtaEmprsaId INTEGER "+
        ",rtaFcha VARCHAR(100) "+
        ",rtaId INTEGER PRIMARY KEY "+
        ",rtaNmbre VARCHAR(100) "+
        ",saldoMora NUMBER(100,0) "+
        ",vencidas NUMBER(100,0) )");

        db.execSQL("CREATE TABLE tipogastos( tpoGstoEmprsaId INTEGER ,tpoGstoId INTEGER PRIMARY KEY ,tpoGstoNmbre VARCHAR(100) )");
        // PRESTAMOS_OFFLINE_3's id is a plain INTEGER, not a key, so several rows may share an id
        // and none is generated automatically.
        db.execSQL("CREATE TABLE  IF NOT EXISTS PRESTAMOS_OFFLINE_3( id INTEGER ," +
                "empresa VARCHAR," +
                "json VARCHAR," +
                "prsnaNmbre varchar," +
                "prsnaNmroIdntfccion varchar )");
        // TABLA_PAGO_OFFLINE keeps id as text and has no primary key, so duplicate ids are
        // accepted; the same holds for the client list below.
        db.execSQL("CREATE TABLE  IF NOT EXISTS TABLA_PAGO_OFFLINE( id VARCHAR ," +
                "clnteId integer," +
                "ctaSlctudCrdtoId integer," +
                "pgoCtaFchaPgo varchar," +
                "pgoCtaTtalPgar double," +
                "prsnaNmbre varchar," +
                "estado varchar," +
                "usrioUsrio varchar )");
        db.execSQL("CREATE TABLE  IF NOT EXISTS TABLA_CLIENTES_OMITIDOS_2( clnteId integer," +
                "clntePrsnaId integer," +
                "prsnaNmbre varchar," +
                "fecha varchar, " +
                "emprsaSlug varchar )");

        // Only logs text: the statement that builds ruta is the separate literal above, so editing
        // one does not change the other.
        Log.i(tag,"CREATE TABLE ruta( cantidadClientes NUMBER(100,0) "+
                ",capitalPagado NUMBER(100,0) "+
                ",capitalPrestado NUMBER(100,0) "+
                ",capitalRestante NUMBER(100,0) "+
                ",descuentoInteres NUMBER(100,0) "+
                ",descuentoMora NUMBER(100,0) "+
                ",emprsaNmbre VARCHAR(100) "+
                ",intereses NUMBER(100,0) "+
                ",mora NUMBER(100,0) "+
                ",proximasCuotas NUMBER(100,0) "+
                ",rtaEmprsaId INTEGER "+
                ",rtaFcha VARCHAR(100) "+
                ",rtaId INTEGER PRIMARY KEY "+
                ",rtaNmbre VARCHAR(100) "+
                ",saldoMora NUMBER(100,0) "+
                ",vencidas NUMBER(100,0) )");
    }


    /**
     * The body is empty, so moving a file from version 1 to 2 changes no tables and the stored
     * version is simply set to 2; onOpen's IF NOT EXISTS statements then add whichever of its
     * tables are absent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * Overriding this keeps a file with a version above 2 from raising the exception the base
     * class throws on downgrade; the empty onUpgrade leaves all tables as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db,oldVersion,newVersion);
    }


    @Override
    public void onOpen(SQLiteDatabase db) {
        // All statements share one try: if one throws, the ones after it are skipped for this
        // open, the error is only printed, and the open still succeeds.
        try {
            db.execSQL("CREATE TABLE  IF NOT EXISTS  modalidadpago_v2 ( mdldadPgoId INTEGER PRIMARY KEY ,mdldadPgoNmbre VARCHAR(100) ,mdldadPgoNmroDias NUMBER(2,0),mdldadPgoOrden NUMBER(100,0) )");
            db.execSQL("CREATE TABLE  IF NOT EXISTS  valorizador_v2 ( vlrzdorEmprsaEmprsaId INTEGER ,vlrzdorId INTEGER PRIMARY KEY ,vlrzdorNmbre VARCHAR(100) ,vlrzdorOrden INTEGER   )");
            // TIPO_NOTA_CLIENTE, CUENTAS_LOCALES, tipoadicional and formapago exist only in
            // onOpen, so on a brand-new file they are created during that same first open, right
            // after onCreate.
            db.execSQL("CREATE TABLE  IF NOT EXISTS TIPO_NOTA_CLIENTE( tpoNtaClnteId INTEGER ,tpoNtaClnteDscrpcion VARCHAR(100) )");

            db.execSQL("CREATE TABLE  IF NOT EXISTS CUENTAS_LOCALES( usrioUsrio VARCHAR(100) ,usrioClve VARCHAR(100),observacion VARCHAR(255) )");


            db.execSQL("CREATE TABLE  IF NOT EXISTS tipoadicional( tpoAdcnalId INTEGER   PRIMARY KEY ,tipoAdicionalNmbre VARCHAR(200) )");
            db.execSQL("CREATE TABLE  IF NOT EXISTS formapago( orgenTrnsccionCss varchar, orgenTrnsccionCssLtras varchar,orgenTrnsccionId integer  PRIMARY KEY ,orgenTrnsccionNmbre varchar, orgenTrnsccionOrden integer )");
            db.execSQL("CREATE TABLE  IF NOT EXISTS PRESTAMOS_OFFLINE_3( id INTEGER ," +
                    "empresa VARCHAR," +
                    "json VARCHAR," +
                    "prsnaNmbre varchar," +
                    "prsnaNmroIdntfccion varchar )");
            db.execSQL("CREATE TABLE  IF NOT EXISTS TABLA_PAGO_OFFLINE( id VARCHAR ," +
                    "clnteId integer," +
                    "ctaSlctudCrdtoId integer," +
                    "pgoCtaFchaPgo varchar," +
                    "pgoCtaTtalPgar double," +
                    "prsnaNmbre varchar," +
                    "estado varchar," +
                    "usrioUsrio varchar )");
            db.execSQL("CREATE TABLE  IF NOT EXISTS TABLA_CLIENTES_OMITIDOS_2( clnteId integer," +
                    "clntePrsnaId integer," +
                    "prsnaNmbre varchar," +
                    "fecha varchar, " +
                    "emprsaSlug varchar )");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The base onOpen runs last, once the tables are in place.
        super.onOpen(db);
    }
}
