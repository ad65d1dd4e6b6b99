package es.drarafen.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import es.drarafen.activities.fragments.SideListFragment;

/**
 * Pager with two pages: page 0 lists categories, page 1 lists the profiles of one category.
 */
public class ProfilePagerAdapter extends FragmentPagerAdapter implements SideListFragment.SideListFragmentListener{

	private Fragment mCategoriesFragment;
	private Fragment mCurrentProfileFragment;
	private String[] mCategories;
	private String[][] mProfiles;
	private int mCurrentCategory;
	private ViewPager mPager;
	private ProfilePagerListener mListener;
	
	public ProfilePagerAdapter(FragmentManager fm,
			ViewPager pager, String[] categories, String[][] profiles, ProfilePagerListener listener) {
		super(fm);
		mCategories = categories;
		mProfiles = profiles;
		mPager = pager;
		mListener = listener;
		mCategoriesFragment = SideListFragment.newInstance(true, mCategories, this);
		// profiles needs at least one row; profiles[0] fills the profile page at start and throws
		// if profiles is empty.
		mCurrentProfileFragment = SideListFragment.newInstance(false, profiles[0], this);
	}

	@Override
	public int getCount() {
		// Solo hay dos pantallas, las categorías y los perfiles
		return 2;
	}
	
    //El primer item en el panelPager es mCategoriesFragment y el segundo mCurrentProfileFragment
	@Override
	public Fragment getItem(int pos) {
		// Any position other than 0 returns the profile page.
		return pos == 0 ? mCategoriesFragment : mCurrentProfileFragment;
	}

	// Cada categoría tiene su propio id, para que el pager no reutilice la página de otra.
	@Override
	public long getItemId(int pos) {
		return pos == 0 ? 0 : 1 + mCurrentCategory;
	}

	// La página de perfiles que ya no es la actual se quita al cambiar de categoría.
	@Override
	public int getItemPosition(Object object) {
		return object == mCategoriesFragment || object == mCurrentProfileFragment ? POSITION_UNCHANGED : POSITION_NONE;
	}

	/**
	 * Funcion que cambia el panel para mostrar los perfiles de una categoría.
	 * @param category es la categoría seleccionada.
	 */
	private void changeToCategory(String category) {
		
        // crea el nuevo fragment de la lista para cargar
		for (int i = 0; i < mCategories.length; i++) {
			// mProfiles is indexed by category position, so it needs at least as many rows as
			// mCategories.
			if (mCategories[i].equals(category)) {
				mCurrentCategory = i;
				mCurrentProfileFragment = SideListFragment.newInstance(false, mProfiles[i], this);
			}
		}
        
		// Actualizamos la vista
		notifyDataSetChanged();

        // Cambiamos a la vista de perfiles.
		mPager.setCurrentItem(1);
        
	}

	@Override
	public void onItemSelected(boolean isCategory, String item) {
		if (isCategory) {
			changeToCategory(item);
		} else {
			mListener.onProfileSelected(item);
		}
	}
	
	/**
	 * Una clase que implementa esta interfaz puede registrarse como
	 * listener de esta clase y ser informada de la selección de perfil.
	 */
	public interface ProfilePagerListener {
		/**
		 * Función de la interfaz que se ejecuta cuando se ha seleccionado un perfil en la lista.
		 * @param profile es el perfil seleccionado.
		 */
		public void onProfileSelected(String profile);
	}

}
