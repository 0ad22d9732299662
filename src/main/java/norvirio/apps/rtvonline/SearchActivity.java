package norvirio.apps.rtvonline;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mcc.RTV.R;

import java.util.ArrayList;

/**
 * Finds stories by a typed word among the latest stories that the home page loaded
 * (AppState.newsList). Each change of the text lists the stories whose title holds it, in the home
 * list's plain-list mode; a tap on one opens it in the story reader with the results as its list.
 */
public class SearchActivity extends AppCompatActivity {
    private RecyclerView resultList;
    private ArrayList<NewsItem> stories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        stories = AppState.newsList == null ? new ArrayList<NewsItem>() : AppState.newsList;
        resultList = findViewById(R.id.searchResultRecyclerView);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        EditText searchField = findViewById(R.id.searchPageFieldId);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter's filter narrows the list it holds, so each text starts again from
                // all the stories.
                NewsAdapter adapter = new NewsAdapter(stories, SearchActivity.this);
                resultList.setAdapter(adapter);
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
