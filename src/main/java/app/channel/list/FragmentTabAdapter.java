package app.channel.list;

import androidx.fragment.app.Fragment;

import c.l.b.o;
import c.l.b.s;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends s {

    public final List<Fragment> fragments = new ArrayList<>();

    public final ArrayList<String> titles = new ArrayList<>();

    public FragmentTabAdapter(o fm) {
        super(fm, 1);
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public CharSequence d(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment k(int position) {
        return fragments.get(position);
    }

    /**
     * Titles are appended alongside fragments so that indices stay aligned for c, d and k.
     * Observers are then notified so the pager picks up the new page.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
        synchronized (this) {
            if (this.b != null) {
                this.b.onChanged();
            }
        }
        this.a.notifyChanged();
    }
}
