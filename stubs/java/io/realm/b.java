/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). Names follow the obfuscated calls in the
 * app (see Realm.java for the mapping). Not the real library.
 */
package io.realm;

/** Accessors of the SongItem model (the interface Realm generates for it). */
public interface b {
    String d();
    String e();
    void a(String title_album);
    String f();
    void b(String singerName);
    String g();
    void c(String status);
    String h();
    void d(String production_id);
    String i();
    void e(String isNew);
    String j();
    void f(String image_album);
    String k();
    void g(String post_date);
    String l();
    void h(String path);
}
