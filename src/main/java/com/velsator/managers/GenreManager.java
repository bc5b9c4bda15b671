/*
 * Builds a fixed two-level genre catalogue once, when the class is initialised: a map from genre
 * id strings to leaf Genre objects, and an ordered list of top-level Genre groups that each hold
 * some of those leaves as sub-genres. The private constructor fills the map first. It then looks
 * the leaves up in the map by id to attach them, so the lookups rely on the map already being
 * complete. Callers reach everything through getInstance and get the shared map and list
 * themselves, not copies. They can also ask for only the top-level groups whose getBooks list is
 * non-empty.
 */
package com.velsator.managers;

import com.velsator.R;
import com.velsator.objects.Genre;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Eagerly created singleton: the constructor is private, so the instance in the static field is
 * the only one this class makes. Every caller therefore shares the same map, list and Genre
 * objects inside them.
 */
public class GenreManager {
    /**
     * Set during class initialisation, so the whole catalogue is built before getInstance can
     * return. The JVM's class-initialisation rules make this construction run once, even when
     * several threads touch the class first.
     */
    private static GenreManager instance = new GenreManager();
    /**
     * Keyed by genre id, and each value is a leaf Genre whose id equals its key; the constructor
     * puts 108 entries here. The top-level groups are not stored here, so a lookup of a group id
     * such as "det" or "f" returns null. Keys "sf", "poetry", "antique", "religion", "humor" and
     * "home" return the leaf with that id, not the group that shares it.
     */
    private Map<String,Genre> genres = new HashMap<String,Genre>();
    /**
     * Holds the 16 top-level groups in the order the constructor appends them;
     * getTopGenresWithBooksOnly keeps that order.
     */
    private List<Genre> topGenres = new ArrayList<Genre>();

    /**
     * Returns the live map, not a copy, so a caller's put or remove changes the catalogue for
     * every other user of the singleton.
     */
    public Map<String, Genre> getGenres() {
        return genres;
    }

    /**
     * Never null, since the static field is assigned once at class initialisation and never
     * reassigned.
     */
    public static GenreManager getInstance() {
        return instance;
    }


    /**
     * Returns the live list in construction order. Changes made through it are seen by
     * getTopGenresWithBooksOnly and by every other caller.
     */
    public List<Genre> getTopGenres() {
        return topGenres;
    }

    /**
     * Filters the top-level groups by the size of each group's own getBooks list. What that list
     * holds is decided by Genre and by whatever code fills it, not by this class.
     */
    public List<Genre> getTopGenresWithBooksOnly() {

        // A fresh list on each call, so a caller can modify the result without touching topGenres.
        List<Genre> result=new ArrayList<Genre>();
        // Walks topGenres in order, so the result keeps construction order. If only the "det" and
        // "sci" groups have books, the result is [det, sci], with det first.
        for(Genre g : topGenres) {
            // Strictly greater than zero, so a group with an empty list is dropped. getBooks must
            // return a non-null list here, or the size call throws NullPointerException.
            if(g.getBooks().size()>0)
                result.add(g);
        }

        // An empty list, not null, when no group has any books.
        return result;
    }


    /**
     * Runs once, from the static initialiser, in two phases that must stay in this order. First,
     * every leaf genre is put into the map. Then the groups are built by fetching those same leaf
     * objects back from the map, so a leaf inside a group and the map value for its id are one
     * object. Any id fetched in the second phase but never put in the first would come back from
     * get as null and be passed to addSubGenre.
     */
    private GenreManager() {
        // fill in genres map with FB2 genres
        genres.put("sf_action", new Genre("sf_action","Боевая фантастика"));
        // Keys are the FB2 genre codes. The second argument is fixed text, not an I18N lookup as
        // the group names below are.
        genres.put("sf_epic", new Genre("sf_epic","Эпическая фантастика"));
        genres.put("sf_heroic", new Genre("sf_heroic","Героическая фантастика"));
        genres.put("sf_detective", new Genre("sf_detective","Детективная фантастика"));
        genres.put("sf_cyberpunk", new Genre("sf_cyberpunk","Киберпанк"));
        genres.put("sf_space", new Genre("sf_space","Космическая фантастика"));
        genres.put("sf_social", new Genre("sf_social","Социально-психологическая фантастика"));
        genres.put("sf_horror", new Genre("sf_horror","Ужасы и Мистика"));
        genres.put("sf_humor", new Genre("sf_humor","Юмористическая фантастика"));
        genres.put("sf_fantasy", new Genre("sf_fantasy","Фэнтези"));
        // This bare "sf" leaf is attached to the science fiction group below. That group is a
        // separate Genre object that also has the id "sf".
        genres.put("sf", new Genre("sf","Научная Фантастика"));

        genres.put("det_classic", new Genre("det_classic","Классический детектив"));
        genres.put("det_police", new Genre("det_police","Полицейский детектив"));
        genres.put("det_action", new Genre("det_action","Боевик"));
        genres.put("det_irony", new Genre("det_irony","Иронический детектив"));
        genres.put("det_history", new Genre("det_history","Исторический детектив"));
        genres.put("det_espionage", new Genre("det_espionage","Шпионский детектив"));
        genres.put("det_crime", new Genre("det_crime","Криминальный детектив"));
        genres.put("det_political", new Genre("det_political","Политический детектив"));
        genres.put("det_maniac", new Genre("det_maniac","Маньяки"));
        genres.put("det_hard", new Genre("det_hard","Крутой детектив"));
        genres.put("thriller", new Genre("thriller","Триллер"));
        // "thriller" and "detective" carry no det_ prefix, yet the det group below attaches both.
        // Membership follows the explicit addSubGenre calls, not the key prefix.
        genres.put("detective", new Genre("detective","Детектив"));

        genres.put("prose_classic", new Genre("prose_classic","Классическая проза"));
        genres.put("prose_history", new Genre("prose_history","Историческая проза"));
        genres.put("prose_contemporary", new Genre("prose_contemporary","Современная проза"));
        genres.put("prose_counter", new Genre("prose_counter","Контркультура"));
        genres.put("prose_rus_classic", new Genre("prose_rus_classic","Русская классическая проза"));
        genres.put("prose_su_classics", new Genre("prose_su_classics","Советская классическая проза"));

        genres.put("love_contemporary", new Genre("love_contemporary","Современные любовные романы"));
        genres.put("love_history", new Genre("love_history","Исторические любовные романы"));
        genres.put("love_detective", new Genre("love_detective","Остросюжетные любовные романы"));
        genres.put("love_short", new Genre("love_short","Короткие любовные романы"));
        genres.put("love_erotica", new Genre("love_erotica","Эротика"));

        genres.put("adv_western", new Genre("adv_western","Вестерн"));
        genres.put("adv_history", new Genre("adv_history","Исторические приключения"));
        genres.put("adv_indian", new Genre("adv_indian","Приключения про индейцев"));
        genres.put("adv_maritime", new Genre("adv_maritime","Морские приключения"));
        genres.put("adv_geo", new Genre("adv_geo","Путешествия и география"));
        genres.put("adv_animal", new Genre("adv_animal","Природа и животные"));
        genres.put("adventure", new Genre("adventure","Прочие приключения"));

        genres.put("child_tale", new Genre("child_tale","Сказка"));
        genres.put("child_verse", new Genre("child_verse","Детские стихи"));
        genres.put("child_prose", new Genre("child_prose","Детская проза"));
        genres.put("child_sf", new Genre("child_sf","Детская фантастика"));
        genres.put("child_det", new Genre("child_det","Детские остросюжетные"));
        genres.put("child_adv", new Genre("child_adv","Детские приключения"));
        genres.put("child_education", new Genre("child_education","Детская образовательная литература"));
        genres.put("children", new Genre("children","Прочая детская литература"));

        genres.put("poetry", new Genre("poetry","Поэзия"));
        genres.put("dramaturgy", new Genre("dramaturgy","Драматургия"));

        genres.put("antique_ant", new Genre("antique_ant","Античная литература"));
        genres.put("antique_european", new Genre("antique_european","Европейская старинная литература"));
        genres.put("antique_russian", new Genre("antique_russian","Древнерусская литература"));
        genres.put("antique_east", new Genre("antique_east","Древневосточная литература"));
        genres.put("antique_myths", new Genre("antique_myths","Мифы. Легенды. Эпос"));
        genres.put("antique", new Genre("antique","Прочая старинная литература"));

        genres.put("sci_history", new Genre("sci_history","История"));
        genres.put("sci_psychology", new Genre("sci_psychology","Психология"));
        genres.put("sci_culture", new Genre("sci_culture","Культурология"));
        genres.put("sci_religion", new Genre("sci_religion","Религиоведение"));
        genres.put("sci_philosophy", new Genre("sci_philosophy","Философия"));
        genres.put("sci_politics", new Genre("sci_politics","Политика"));
        genres.put("sci_business", new Genre("sci_business","Деловая литература"));
        genres.put("sci_juris", new Genre("sci_juris","Юриспруденция"));
        genres.put("sci_linguistic", new Genre("sci_linguistic","Языкознание"));
        genres.put("sci_medicine", new Genre("sci_medicine","Медицина"));
        genres.put("sci_phys", new Genre("sci_phys","Физика"));
        genres.put("sci_math", new Genre("sci_math","Математика"));
        genres.put("sci_chem", new Genre("sci_chem","Химия"));
        genres.put("sci_biology", new Genre("sci_biology","Биология"));
        genres.put("sci_tech", new Genre("sci_tech","Технические науки"));
        genres.put("science", new Genre("science","Прочая научная литература"));

        genres.put("comp_www", new Genre("comp_www","Интернет"));
        genres.put("comp_programming", new Genre("comp_programming","Программирование"));
        genres.put("comp_hard", new Genre("comp_hard","Компьютерное \"железо\" (аппаратное обеспечение)"));
        genres.put("comp_soft", new Genre("comp_soft","Программы"));
        genres.put("comp_db", new Genre("comp_db","Базы данных"));
        genres.put("comp_osnet", new Genre("comp_osnet","ОС и Сети"));
        genres.put("computers", new Genre("computers","Прочая околокомпьтерная литература"));

        genres.put("ref_encyc", new Genre("ref_encyc","Энциклопедии"));
        genres.put("ref_dict", new Genre("ref_dict","Словари"));
        genres.put("ref_ref", new Genre("ref_ref","Справочники"));
        genres.put("ref_guide", new Genre("ref_guide","Руководства"));
        genres.put("reference", new Genre("reference","Прочая справочная литература"));

        genres.put("nonf_biography", new Genre("nonf_biography","Биографии и Мемуары"));
        genres.put("nonf_publicism", new Genre("nonf_publicism","Публицистика"));
        genres.put("nonf_criticism", new Genre("nonf_criticism","Критика"));
        // "design" shares neither a prefix nor a name with any group, yet the nonf group below
        // attaches it.
        genres.put("design", new Genre("design","Искусство и Дизайн"));
        genres.put("nonfiction", new Genre("nonfiction","Прочая документальная литература"));

        genres.put("religion_rel", new Genre("religion_rel","Религия"));
        genres.put("religion_esoterics", new Genre("religion_esoterics","Эзотерика"));
        genres.put("religion_self", new Genre("religion_self","Самосовершенствование"));
        genres.put("religion", new Genre("religion","Прочая религиозная литература"));

        genres.put("humor_anecdote", new Genre("humor_anecdote","Анекдоты"));
        genres.put("humor_prose", new Genre("humor_prose","Юмористическая проза"));
        genres.put("humor_verse", new Genre("humor_verse","Юмористические стихи"));
        genres.put("humor", new Genre("humor","Прочий юмор"));

        genres.put("home_cooking", new Genre("home_cooking","Кулинария"));
        genres.put("home_pets", new Genre("home_pets","Домашние животные"));
        genres.put("home_crafts", new Genre("home_crafts","Хобби и ремесла"));
        genres.put("home_entertain", new Genre("home_entertain","Развлечения"));
        genres.put("home_health", new Genre("home_health","Здоровье"));
        genres.put("home_garden", new Genre("home_garden","Сад и огород"));
        genres.put("home_diy", new Genre("home_diy","Сделай сам"));
        genres.put("home_sport", new Genre("home_sport","Спорт"));
        genres.put("home_sex", new Genre("home_sex","Эротика, Секс"));
        // The last map entry. Every id fetched in the grouping phase below must appear somewhere
        // above this line.
        genres.put("home", new Genre("home","Прочиее домоводство"));

        // group the genres under top-level genres and fill in topGenres list

        Genre sf = new Genre("sf", I18N.get(R.string.scienceFiction));
        // The group is a new object, not the map's "sf" leaf, so an "sf" group and an "sf" leaf
        // both exist. Only the leaf is reachable through getGenres, and only the group through
        // getTopGenres.
        sf.addSubGenre(genres.get("sf_action"));
        sf.addSubGenre(genres.get("sf_epic"));
        sf.addSubGenre(genres.get("sf_heroic"));
        sf.addSubGenre(genres.get("sf_detective"));
        sf.addSubGenre(genres.get("sf_cyberpunk"));
        sf.addSubGenre(genres.get("sf_space"));
        sf.addSubGenre(genres.get("sf_social"));
        sf.addSubGenre(genres.get("sf_horror"));
        sf.addSubGenre(genres.get("sf_humor"));
        sf.addSubGenre(genres.get("sf"));
        topGenres.add(sf);

        // Unlike every other group, this name is a fixed string rather than an I18N lookup. The
        // group holds the single leaf sf_fantasy, which the science fiction group above therefore
        // leaves out.
        Genre f = new Genre("f", "fantasy");
        f.addSubGenre(genres.get("sf_fantasy"));
        topGenres.add(f);

        // Every remaining group follows the same three steps: create it with an id and an I18N
        // name, attach its leaves by map lookup, then append it to topGenres. That append order is
        // the order callers of getTopGenres see.
        Genre det = new Genre("det", I18N.get(R.string.mysteriesAndThrillers));
        det.addSubGenre(genres.get("det_classic"));
        det.addSubGenre(genres.get("det_police"));
        det.addSubGenre(genres.get("det_action"));
        det.addSubGenre(genres.get("det_irony"));
        det.addSubGenre(genres.get("det_history"));
        det.addSubGenre(genres.get("det_espionage"));
        det.addSubGenre(genres.get("det_crime"));
        det.addSubGenre(genres.get("det_political"));
        det.addSubGenre(genres.get("det_maniac"));
        det.addSubGenre(genres.get("det_hard"));
        det.addSubGenre(genres.get("thriller"));
        det.addSubGenre(genres.get("detective"));
        topGenres.add(det);

        Genre prose = new Genre("prose", I18N.get(R.string.prose));
        prose.addSubGenre(genres.get("prose_classic"));
        prose.addSubGenre(genres.get("prose_history"));
        prose.addSubGenre(genres.get("prose_contemporary"));
        prose.addSubGenre(genres.get("prose_counter"));
        prose.addSubGenre(genres.get("prose_rus_classic"));
        prose.addSubGenre(genres.get("prose_su_classics"));
        topGenres.add(prose);

        Genre love= new Genre("love", I18N.get(R.string.romance));
        love.addSubGenre(genres.get("love_contemporary"));
        love.addSubGenre(genres.get("love_history"));
        love.addSubGenre(genres.get("love_detective"));
        love.addSubGenre(genres.get("love_short"));
        love.addSubGenre(genres.get("love_erotica"));
        topGenres.add(love);

        Genre adv = new Genre("adv", I18N.get(R.string.adventure));
        adv.addSubGenre(genres.get("adv_western"));
        adv.addSubGenre(genres.get("adv_history"));
        adv.addSubGenre(genres.get("adv_indian"));
        adv.addSubGenre(genres.get("adv_maritime"));
        adv.addSubGenre(genres.get("adv_geo"));
        adv.addSubGenre(genres.get("adv_animal"));
        adv.addSubGenre(genres.get("adventure"));
        topGenres.add(adv);

        Genre child = new Genre("child",  I18N.get(R.string.childrensLiterature));
        child.addSubGenre(genres.get("child_tale"));
        child.addSubGenre(genres.get("child_verse"));
        child.addSubGenre(genres.get("child_prose"));
        child.addSubGenre(genres.get("child_sf"));
        child.addSubGenre(genres.get("child_det"));
        child.addSubGenre(genres.get("child_adv"));
        child.addSubGenre(genres.get("child_education"));
        child.addSubGenre(genres.get("children"));
        topGenres.add(child);

        Genre poetry = new Genre("poetry", I18N.get(R.string.poetryDramaturgy));
        // The group's id "poetry" equals this leaf's key, but they are distinct objects, and the
        // leaf is attached to the group as an ordinary sub-genre.
        poetry.addSubGenre(genres.get("poetry"));
        poetry.addSubGenre(genres.get("dramaturgy"));
        topGenres.add(poetry);

        Genre antique = new Genre("antique", I18N.get(R.string.ancientLiterature));
        antique.addSubGenre(genres.get("antique_ant"));
        antique.addSubGenre(genres.get("antique_european"));
        antique.addSubGenre(genres.get("antique_russian"));
        antique.addSubGenre(genres.get("antique_east"));
        antique.addSubGenre(genres.get("antique_myths"));
        // The leaf keyed "antique" has the same id as this group and is attached to it, just as
        // the same-named leaves are for sf, poetry, religion, humor and home.
        antique.addSubGenre(genres.get("antique"));
        topGenres.add(antique);

        Genre sci = new Genre("sci", I18N.get(R.string.scienceEducation));
        sci.addSubGenre(genres.get("sci_history"));
        sci.addSubGenre(genres.get("sci_psychology"));
        sci.addSubGenre(genres.get("sci_culture"));
        sci.addSubGenre(genres.get("sci_religion"));
        sci.addSubGenre(genres.get("sci_philosophy"));
        sci.addSubGenre(genres.get("sci_politics"));
        sci.addSubGenre(genres.get("sci_business"));
        sci.addSubGenre(genres.get("sci_juris"));
        sci.addSubGenre(genres.get("sci_linguistic"));
        sci.addSubGenre(genres.get("sci_medicine"));
        sci.addSubGenre(genres.get("sci_phys"));
        sci.addSubGenre(genres.get("sci_math"));
        sci.addSubGenre(genres.get("sci_chem"));
        sci.addSubGenre(genres.get("sci_biology"));
        sci.addSubGenre(genres.get("sci_tech"));
        // "science" is attached after all the sci_ leaves. "children", "computers", "reference",
        // "nonfiction" and "adventure" are likewise the last leaf attached in their groups.
        sci.addSubGenre(genres.get("science"));
        topGenres.add(sci);

        Genre comp = new Genre("comp", I18N.get(R.string.computersAndInternet));
        comp.addSubGenre(genres.get("comp_www"));
        comp.addSubGenre(genres.get("comp_programming"));
        comp.addSubGenre(genres.get("comp_hard"));
        comp.addSubGenre(genres.get("comp_soft"));
        comp.addSubGenre(genres.get("comp_db"));
        comp.addSubGenre(genres.get("comp_osnet"));
        comp.addSubGenre(genres.get("computers"));
        topGenres.add(comp);

        Genre ref  = new Genre("ref", I18N.get(R.string.references));
        ref.addSubGenre(genres.get("ref_encyc"));
        ref.addSubGenre(genres.get("ref_dict"));
        ref.addSubGenre(genres.get("ref_ref"));
        ref.addSubGenre(genres.get("ref_guide"));
        ref.addSubGenre(genres.get("reference"));
        topGenres.add(ref);

        Genre nonf = new Genre("nonf", I18N.get(R.string.documentaryLiterature));
        nonf.addSubGenre(genres.get("nonf_biography"));
        nonf.addSubGenre(genres.get("nonf_publicism"));
        nonf.addSubGenre(genres.get("nonf_criticism"));
        nonf.addSubGenre(genres.get("design"));
        nonf.addSubGenre(genres.get("nonfiction"));
        topGenres.add(nonf);

        Genre religion = new Genre("religion", I18N.get(R.string.religionAndSpirituality));
        // Each of the 108 map entries is attached under exactly one of the 16 groups, so no leaf
        // appears in two groups and none is left ungrouped.
        religion.addSubGenre(genres.get("religion_rel"));
        religion.addSubGenre(genres.get("religion_esoterics"));
        religion.addSubGenre(genres.get("religion_self"));
        religion.addSubGenre(genres.get("religion"));
        topGenres.add(religion);

        Genre humor = new Genre("humor", I18N.get(R.string.humor));
        humor.addSubGenre(genres.get("humor_anecdote"));
        humor.addSubGenre(genres.get("humor_prose"));
        humor.addSubGenre(genres.get("humor_verse"));
        humor.addSubGenre(genres.get("humor"));
        topGenres.add(humor);

        Genre home = new Genre("home", I18N.get(R.string.homeEconomics));
        home.addSubGenre(genres.get("home_cooking"));
        home.addSubGenre(genres.get("home_pets"));
        home.addSubGenre(genres.get("home_crafts"));
        home.addSubGenre(genres.get("home_entertain"));
        home.addSubGenre(genres.get("home_health"));
        home.addSubGenre(genres.get("home_garden"));
        home.addSubGenre(genres.get("home_diy"));
        home.addSubGenre(genres.get("home_sport"));
        home.addSubGenre(genres.get("home_sex"));
        home.addSubGenre(genres.get("home"));
        // The sixteenth and final group. After this the constructor returns, and nothing in this
        // class adds to topGenres again.
        topGenres.add(home);
    }
}
