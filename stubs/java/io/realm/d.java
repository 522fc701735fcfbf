/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). Names follow the obfuscated calls in the
 * app (see Realm.java for the mapping). Not the real library.
 */
package io.realm;

/** Accessors of the SongDetail model (the interface Realm generates for it). */
public interface d {
    String k();
    String l();
    void l(String music_title);
    String k_();
    void m(String artist);
    String n();
    void n(String metadata_id);
    String o();
    void o(String singer_id);
    String p();
    void p(String production_id);
    String q();
    void q(String music_duration);
    String r();
    void r(String music_image);
    String s();
    void s(String music_size);
    String t();
    void t(String server_id);
    String u();
    void u(String music_path);
    String v();
    void v(String description);
    String w();
    void w(String post_date);
    String x();
    void x(String music_view);
    String y();
    void y(String music_downview);
    String z();
    void z(String status);
    String A();
    void A(String isNew);
}
