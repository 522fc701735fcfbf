/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). Names follow the obfuscated calls in the
 * app (see Realm.java for the mapping). Not the real library.
 */
package io.realm;

/** Accessors of the SongArtist model (the interface Realm generates for it). */
public interface h {
    String e();
    String f();
    void a(String name);
    String g();
    void b(String photo);
    String h();
    void c(String bio);
    String i();
    void d(String status);
    String j();
    void e(String born);
    String k();
    void f(String genre);
    String l();
    void g(String url);
    String m_();
    void h(String image);
}
