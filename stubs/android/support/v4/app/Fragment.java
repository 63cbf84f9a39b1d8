// Stand-in for the support library's Fragment (android.support.v4.app.Fragment), with the obfuscated
// members the app calls. It is a framework android.app.Fragment: the framework drives the lifecycle,
// each framework callback calls the obfuscated member, and that member's default body hands on to
// the framework's own method.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    /** The activity, set on attach and cleared on detach (getActivity()). */
    public x u;
    /** The view, set before onViewCreated runs and cleared after onDestroyView (getView()). */
    public View J;
    /** The arguments (getArguments()). */
    public Bundle i;

    private ac childManager;

    public static Fragment instantiate(Context context, String name, Bundle args) {
        return (Fragment) android.app.Fragment.instantiate(context, name, args);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        i = args;
    }

    /** setArguments */
    public void a(Bundle args) {
        setArguments(args);
    }

    /** getChildFragmentManager */
    public final ac a() {
        // The framework's getChildFragmentManager used here needs API 17, so this stub has child
        // managers only from API 17, while the support library offers them on older versions too.
        if (childManager == null || childManager.manager != getChildFragmentManager()) {
            childManager = new ac(getChildFragmentManager());
        }
        return childManager;
    }

    /** setHasOptionsMenu(true) */
    public final void d() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        u = (x) activity;
        a(activity);
    }

    /** onAttach */
    public void a(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        b(savedInstanceState);
    }

    /** onCreate */
    public void b(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        J = view;
        a(view, savedInstanceState);
    }

    /** onViewCreated */
    public void a(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        d(outState);
    }

    /** onSaveInstanceState */
    public void d(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        g();
    }

    /** onResume */
    public void g() {
        super.onResume();
    }

    @Override
    public void onPause() {
        h();
    }

    /** onPause */
    public void h() {
        super.onPause();
    }

    @Override
    public void onStop() {
        i();
    }

    /** onStop */
    public void i() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        j();
        J = null;
    }

    /** onDestroyView */
    public void j() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        k();
    }

    /** onDestroy */
    public void k() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        u = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    /** onActivityResult */
    public void a(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        a(menu);
    }

    /** onPrepareOptionsMenu */
    public void a(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    /** onOptionsItemSelected */
    public boolean a(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
