/*
 * Shows one Item full-screen with its asset image, title, description, a favorite toggle and a
 * multi-state action button. The favorite toggle keeps a per-item boolean in the "favorites"
 * preferences, keyed by the item's index in Bottom.mainList, and mirrors it into Bottom.favList
 * and, when listFaveEnabled is set, into Bottom.list before notifying Bottom.adapter. The action
 * button first checks the storage permission. If it is denied, the button is saved in
 * pendingButton and the permission is requested, and onRequestPermissionsResult replays the click
 * once any result is granted. After that, the button moves from the download text to an
 * intermediate text and then, two seconds later, to a final text. A click on the final text copies
 * the item's asset file out and opens it in another app, or opens a store page when that app is
 * absent.
 */
package taldatix.mappstitanic.abokv.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import taldatix.mappstitanic.abokv.Bottom;
import taldatix.mappstitanic.abokv.R;
import taldatix.mappstitanic.abokv.utils.Item;

public class DetailsFragment extends Fragment {
    Item item;
    Context context;
    /**
     * The context is kept for asset access, string lookup, the permission check and the toast, and
     * the item supplies every value shown.
     */
    public DetailsFragment(Item i, Context c) {
        item = i;
        context = c;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = getLayoutInflater().inflate(R.layout.fragment_details, container, false);
        ConstraintLayout cons = view.findViewById(R.id.constNo);
        // Swallows clicks so they do not reach views underneath
        cons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}

        });
        ImageView img = view.findViewById(R.id.imageInside);
        // The image is read from the embarrass asset folder. On IOException the stack trace is
        // printed and the image view keeps its layout default, and try-with-resources closes the
        // stream either way.
        try (InputStream in = context.getAssets().open("embarrass/" + item.imagePath)) {
            img.setImageDrawable(Drawable.createFromStream(in, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        ImageView back = view.findViewById(R.id.imageBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes only this fragment. The back-stack entry added with it stays.
                getActivity().getSupportFragmentManager().beginTransaction().setReorderingAllowed(false).
                        remove(DetailsFragment.this).commit();
            }
        });
        ImageView like = view.findViewById(R.id.likeInside);
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // The key is the item's position in Bottom.mainList as a string, so index 3 gives key "3".
        // A missing key reads as false, so items never toggled start unliked.
        if (!sharedPreferences.getBoolean(String.valueOf(Bottom.mainList.indexOf(item)), false)) {
            like.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.unliked));
        } else {
            like.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.liked));
        }
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The toggle reads the stored flag rather than the icon, so the new state is
                // always the opposite of what is saved.
                if (sharedPreferences.getBoolean(String.valueOf(Bottom.mainList.indexOf(item)), false)) {
                    editor.putBoolean(String.valueOf(Bottom.mainList.indexOf(item)), false);
                    Bottom.favList.remove(item);
                    // When listFaveEnabled is set, the shown list is rebuilt from favList so the
                    // change appears at once; otherwise only favList changes before the adapter is
                    // notified.
                    if (Bottom.listFaveEnabled) {
                        Bottom.list.clear();
                        Bottom.list.addAll(Bottom.favList);
                    }
                    Bottom.adapter.notifyDataSetChanged();
                    like.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.unliked));
                } else {
                    editor.putBoolean(String.valueOf(Bottom.mainList.indexOf(item)), true);
                    Bottom.favList.add(item);
                    if (Bottom.listFaveEnabled) {
                        Bottom.list.clear();
                        Bottom.list.addAll(Bottom.favList);
                    }
                    Bottom.adapter.notifyDataSetChanged();
                    like.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.liked));
                }
                // apply() writes to disk asynchronously, but the in-memory preferences already
                // hold the new value, so a quick second click toggles back correctly.
                editor.apply();
            }
        });
        TextView title = view.findViewById(R.id.textTitle);
        TextView desc = view.findViewById(R.id.textDesc);
        title.setText(item.title);
        desc.setText(item.description);
        Button button = view.findViewById(R.id.bot);
        button.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("QueryPermissionsNeeded")
            @Override
            public void onClick(View v) {
                // Every click passes this check first, including a click replayed from
                // onRequestPermissionsResult, so a still-denied permission just triggers another
                // request.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    pendingButton = button;
                    makePermissionsRequest();
                    return;
                }
                // The button text is the state. The download text moves to the gnjshknrfs text,
                // which the timer later replaces with the mnjgoisorgmsl text. A click while the
                // gnjshknrfs text is shown matches neither branch and does nothing.
                if (button.getText().toString().equals(getString(R.string.download))) {
                    button.setText(getString(R.string.gnjshknrfs));
                    Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs off the main thread, so the text change is posted to
                            // the UI thread through the button, which needs no attached fragment.
                            button.post(new Runnable() {
                                @Override
                                public void run() {
                                    button.setText(context.getString(R.string.mnjgoisorgmsl));
                                }
                            });
                            // Cancelling inside the task ends the Timer's background thread after
                            // this single run.
                            timer.cancel();
                        }
                    };
                    timer.schedule(timerTask, 2000);
                } else {
                    if (button.getText().toString().equals(getString(R.string.mnjgoisorgmsl))) {
                        // A null launch intent means the target package is not installed, which
                        // sends the user to its store page instead.
                        Intent mcIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                        if (mcIntent != null) {
                            InputStream in = null;
                            OutputStream out = null;
                            try {
                                in = getActivity().getAssets().open("embarrass/" + item.fileName);
                                // The asset is copied under the same file name into the app's
                                // external files directory, replacing any earlier copy, because
                                // another app cannot read a packaged asset directly.
                                File outFile = new File(getActivity().getExternalFilesDir(null), item.fileName);
                                out = new FileOutputStream(outFile);
                                copyFile(in, out);

                                // The authority must match a FileProvider the app declares, and
                                // the read-grant flag lets the launched app open this content URI.
                                Uri mcfileUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", outFile);
                                mcIntent.setAction(Intent.ACTION_VIEW);
                                mcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                mcIntent.setDataAndType(mcfileUri, "application/octet-stream");
                                startActivity(mcIntent);
                            } catch(IOException e) {
                                // A failed copy is only logged, so nothing is launched and the
                                // button keeps its text.
                                Log.e("tag", "Failed to copy asset file: " + item.fileName, e);
                            }
                            finally {
                                // The streams are closed here rather than in copyFile. Close
                                // failures are ignored so that one failing close does not stop the
                                // other stream from closing.
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                        // NOOP
                                    }
                                }
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (IOException e) {
                                        // NOOP
                                    }
                                }
                            }
                        } else {
                            Intent mcStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"));
                            mcStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mcStore);
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Copies until read returns -1 and writes only the bytes each read filled, so a 2500-byte
     * asset goes out as 1024, 1024 and 452. The caller owns and closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to pick
     * out this fragment's request.
     */
    private final int STORAGE_REQUEST_CODE = 9721;
    /**
     * Holds the button whose click was interrupted by the permission request, so that click can be
     * replayed once the permission is granted.
     */
    private Button pendingButton;

    private void makePermissionsRequest() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        // Results for other request codes go straight to the superclass.
        if (requestCode == STORAGE_REQUEST_CODE) {
            // Any single granted result is enough to retry the click
            boolean anyGranted = false;
            // An empty result array, as when the request is interrupted, leaves anyGranted false
            // and shows the toast.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    anyGranted = true;
                    break;
                }
            }
            if (anyGranted) {
                // performClick reruns the whole click handler, including the permission check.
                pendingButton.performClick();
                return;
            } else {
                Toast.makeText(context, getString(R.string.permission_dialogh), Toast.LENGTH_LONG).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
