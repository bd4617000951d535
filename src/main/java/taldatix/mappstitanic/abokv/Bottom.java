/*
 * Shows a list of items parsed from an assets JSON file and keeps a favourite flag for each item
 * in the "favorites" SharedPreferences, keyed by the item's index in mainList. onCreate parses the
 * file into mainList, copies it into the shown list and rebuilds favList from the stored flags. It
 * then builds one adapter over the shown list and gives it to MainFragment. The two tab texts
 * refill the shown list from mainList or favList. The heart on a row flips the stored flag and
 * updates favList, and tapping a row stacks a DetailsFragment on top.
 */
package taldatix.mappstitanic.abokv;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import taldatix.mappstitanic.abokv.fragments.DetailsFragment;
import taldatix.mappstitanic.abokv.fragments.MainFragment;
import taldatix.mappstitanic.abokv.utils.Item;
import taldatix.mappstitanic.abokv.viewholders.ListViewHolder;

public class Bottom extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    /**
     * Holds the same Item objects as mainList or favList, so mainList.indexOf on a shown item
     * finds its preference key.
     */
    public static List<Item> list;
    public static List<Item> mainList;
    public static List<Item> favList;
    public static RecyclerView.Adapter<ListViewHolder> adapter;
    /**
     * True while favourites are shown; the heart handler reads it to rebuild the shown list after
     * an unlike.
     */
    public static boolean listFaveEnabled = false;
    DetailsFragment detailsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are restored: their constructors take the adapter and item built
        // here, so the list is built afresh each time, also after rotation.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        sharedPreferences = getSharedPreferences("favorites", MODE_PRIVATE);
        list = new ArrayList<>();
        mainList = new ArrayList<>();
        favList = new ArrayList<>();
        listFaveEnabled = false;
        StringBuilder buffer = new StringBuilder();
        try {
            // Lines are joined without their breaks, which only removes whitespace between JSON
            // tokens. If reading fails, the incomplete text makes the JSONObject constructor
            // throw, and the catch leaves all three lists empty.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("airport.json")));
            String str;
            while ((str = reader.readLine()) != null) {
                buffer.append(str);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            JSONObject rootObject = new JSONObject(buffer.toString());
            JSONArray jsonItems = rootObject.getJSONArray("z5gg0e_list");
            Type listType = new TypeToken<ArrayList<Item>>() {
            }.getType();
            mainList = new Gson().fromJson(jsonItems.toString(), listType);
            list.addAll(mainList);

            // Key "0" serves as the first-run marker: when it is absent, every index is written as
            // not liked. With an empty mainList nothing is written, so this branch runs again on
            // the next launch.
            if (!sharedPreferences.contains("0")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                for (int i = 0; i < mainList.size(); i++) {
                    editor.putBoolean(String.valueOf(i), false);
                }
                editor.apply();
            } else {
                // favList is rebuilt in mainList order. An index with no stored key, such as an
                // item added to the file after the first run, counts as not liked.
                for (int i = 0; i < mainList.size(); i++) {
                    if (sharedPreferences.contains(String.valueOf(i))) {
                        if (sharedPreferences.getBoolean(String.valueOf(i), false)) {
                            favList.add(mainList.get(i));
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        final RelativeLayout menuButton = findViewById(R.id.relativeAboveImage);
        final ImageView menuIcon = findViewById(R.id.imageAnimation);
        final ConstraintLayout menuPanel = findViewById(R.id.imageChooserBack);
        // getHeight is known only after the first layout. The panel is then moved down by its own
        // height with no animation, and the listener removes itself so this runs only once; this
        // matches panelPosition starting at 1.
        menuPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                menuPanel.animate().translationY(menuPanel.getHeight()).setDuration(0).start();
                menuPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        TextView favListText = findViewById(R.id.textFavList);
        TextView mainListText = findViewById(R.id.textMainList);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (panelPosition == 0) {
                    menuIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.x_to_tree));
                    menuPanel.animate().translationY(menuPanel.getHeight()).setDuration(300).start();
                    panelPosition = 1;

                } else {
                    menuIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tree_to_x));
                    menuPanel.animate().translationY(0).setDuration(300).start();
                    panelPosition = 0;
                }

                // The cast needs x_to_tree and tree_to_x to inflate as AnimatedVectorDrawable;
                // starting it plays the icon morph.
                AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) menuIcon.getDrawable();
                animatedVectorDrawable.start();
            }
        });
        final ImageView dot_one = findViewById(R.id.dot1);
        final ImageView dot_2 = findViewById(R.id.dot2);
        final ImageView dot_3 = findViewById(R.id.dot3);
        final ImageView dot_4 = findViewById(R.id.dot4);
        favListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listFaveEnabled = true;
                // Besides switching the dots, this pops the back stack, so an open details view
                // closes when the tab changes.
                dots(dot_one, dot_2, dot_3, dot_4, false);
                list.clear();
                list.addAll(favList);
                adapter.notifyDataSetChanged();
            }
        });
        mainListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listFaveEnabled = false;
                dots(dot_one, dot_2, dot_3, dot_4, true);
                list.clear();
                list.addAll(mainList);
                adapter.notifyDataSetChanged();
            }
        });
        adapter = new RecyclerView.Adapter<ListViewHolder>() {
            @NonNull
            @Override
            public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ListViewHolder(getLayoutInflater().inflate(R.layout.item_recycler, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
                holder.title.setText(list.get(position).title);
                holder.description.setText(list.get(position).description);
                // On a read failure the image is cleared, so a recycled row does not keep the
                // previous item's picture.
                try (InputStream in = getAssets().open("embarrass/" + list.get(position).imagePath)) {
                    holder.imageView.setImageDrawable(Drawable.createFromStream(in, ""));
                } catch (IOException e) {
                    holder.imageView.setImageDrawable(null);
                    e.printStackTrace();
                }
                // The flag is looked up at the item's index in mainList; for items that are equal,
                // indexOf returns the first one's index.
                if (!sharedPreferences.getBoolean(String.valueOf(Bottom.this.mainList.indexOf(list.get(position))), false)) {
                    holder.like.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.unliked));
                } else {
                    holder.like.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.liked));
                }
                holder.like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // position is the value bound to this row. The full notifyDataSetChanged
                        // after an unlike rebinds every row, so each heart gets a fresh position.
                        if (sharedPreferences.getBoolean(String.valueOf(mainList.indexOf(list.get(position))), false)) {
                            editor.putBoolean(String.valueOf(mainList.indexOf(list.get(position))), false);
                            favList.remove(list.get(position));
                            // In the favourites view the unliked item must leave the shown list as
                            // well; in the main view it stays and only its heart changes.
                            if (listFaveEnabled) {
                                list.clear();
                                list.addAll(favList);
                            }

                            adapter.notifyDataSetChanged();
                            holder.like.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.unliked));
                        } else {
                            editor.putBoolean(String.valueOf(mainList.indexOf(list.get(position))), true);
                            // A new favourite is added at the end, so until the next launch
                            // favList follows the order in which items were liked.
                            favList.add(list.get(position));
                            holder.like.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.liked));
                        }

                        editor.apply();
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap adds a new DetailsFragment with its own back-stack entry, so
                        // Back or a tab switch removes it.
                        detailsFragment = new DetailsFragment(list.get(position), getApplicationContext());
                        getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.fragmentContainer, detailsFragment).commit();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        };
        // MainFragment is added without a back-stack entry, so neither popBackStack nor Back
        // removes it.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new MainFragment(adapter)).commit();
    }

    /**
     * true shows dots 1 and 2 for the main list; false shows dots 3 and 4 for favourites.
     */
    private void dots(ImageView dot_one, ImageView dot_2, ImageView dot_3, ImageView dot_4, boolean b) {
        if (b) {
            dot_one.setVisibility(View.VISIBLE);
            dot_2.setVisibility(View.VISIBLE);
            dot_3.setVisibility(View.INVISIBLE);
            dot_4.setVisibility(View.INVISIBLE);
        } else {
            dot_one.setVisibility(View.INVISIBLE);
            dot_2.setVisibility(View.INVISIBLE);
            dot_3.setVisibility(View.VISIBLE);
            dot_4.setVisibility(View.VISIBLE);
        }
        // Pops only the newest entry; when no details fragment is open, it does nothing.
        getSupportFragmentManager().popBackStack();
    }

    // 1: the panel is moved down by its own height, out of sight; 0: it is in place.
    int panelPosition = 1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
