/*
 * Builds a fixed two-level genre tree once and hands it out through one shared instance. The
 * constructor first fills a key-to-genre map with leaf genres that carry hardcoded display names.
 * It then creates sixteen root genres, most of them named from Android string resources, and
 * attaches leaves to them by looking each key up in that map. Callers can read the flat leaf map,
 * the ordered root list, or a filtered list of the roots that currently hold books. The instance
 * is built in a static initializer and the constructor reads StringFormatter.context, so that
 * context must be set before this class is first used.
 */
package com.velsator.library;

import com.velsator.R;
import com.velsator.model.Genre;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is final and its constructor is private, so the eager instance below is the only one
 * that can exist. Nothing in the class rebuilds the tree afterwards, so the resource-based root
 * names are resolved only once, at class initialization.
 */
public final class GenreCatalog {

    /**
     * This is created during class initialization, so the whole constructor, including its
     * resource lookups, runs the first time a static member such as getInstance is used. If the
     * constructor throws there, the JVM reports a class initialization error, and every later use
     * of the class fails as well.
     */
    private static GenreCatalog instance = new GenreCatalog();

    /**
     * A raw map from string key to leaf Genre. It holds only the 108 leaves put in the
     * constructor, never the root genres, so every read has to cast the value back to Genre.
     */
    private Map genresByKey;
    /**
     * A raw list of root genres. Its order is the order of the add calls in the constructor, and
     * getNonEmptyGenres keeps that order.
     */
    private List rootGenres;

    /**
     * Returns the live map, not a copy, so a caller that puts or removes entries changes what
     * every other caller sees.
     */
    public Map getGenresByKey() {
        return genresByKey;
    }

    /**
     * Returns the live list, not a copy. Adding, removing or reordering roots through it changes
     * what getNonEmptyGenres iterates over.
     */
    public List getRootGenres() {
        return rootGenres;
    }

    /**
     * The order here matters: every leaf is put into the map before any root is built, because the
     * roots fetch their subgenres by key. A key that had not been put yet would make HashMap.get
     * return null, and that null would be passed to addSubgenre. All keys looked up below are put
     * above, and each of the 108 leaves is attached under exactly one root.
     */
    private GenreCatalog() {
        this.genresByKey = new HashMap<Object, Object>();
        this.rootGenres = new ArrayList();
        // Leaf display names are literal strings, while most root names come from getString. So
        // leaf labels stay the same whatever resource configuration is active, but most root
        // labels follow it.
        genresByKey.put("sf_action", new Genre("sf_action", "Боевая фантастика"));
        genresByKey.put("sf_epic", new Genre("sf_epic", "Эпическая фантастика"));
        genresByKey.put("sf_heroic", new Genre("sf_heroic", "Героическая фантастика"));
        genresByKey.put("sf_detective", new Genre("sf_detective", "Детективная фантастика"));
        genresByKey.put("sf_cyberpunk", new Genre("sf_cyberpunk", "Киберпанк"));
        genresByKey.put("sf_space", new Genre("sf_space", "Космическая фантастика"));
        genresByKey.put("sf_social", new Genre("sf_social", "Социально-психологическая фантастика"));
        genresByKey.put("sf_horror", new Genre("sf_horror", "Ужасы и Мистика"));
        genresByKey.put("sf_humor", new Genre("sf_humor", "Юмористическая фантастика"));
        genresByKey.put("sf_fantasy", new Genre("sf_fantasy", "Фэнтези"));
        // The key sf names both this leaf and the science fiction root built below. They are two
        // distinct Genre objects, and looking up sf in this map returns the leaf, never the root.
        genresByKey.put("sf", new Genre("sf", "Научная Фантастика"));
        genresByKey.put("det_classic", new Genre("det_classic", "Классический детектив"));
        genresByKey.put("det_police", new Genre("det_police", "Полицейский детектив"));
        genresByKey.put("det_action", new Genre("det_action", "Боевик"));
        genresByKey.put("det_irony", new Genre("det_irony", "Иронический детектив"));
        genresByKey.put("det_history", new Genre("det_history", "Исторический детектив"));
        genresByKey.put("det_espionage", new Genre("det_espionage", "Шпионский детектив"));
        genresByKey.put("det_crime", new Genre("det_crime", "Криминальный детектив"));
        genresByKey.put("det_political", new Genre("det_political", "Политический детектив"));
        genresByKey.put("det_maniac", new Genre("det_maniac", "Маньяки"));
        genresByKey.put("det_hard", new Genre("det_hard", "Крутой детектив"));
        genresByKey.put("thriller", new Genre("thriller", "Триллер"));
        genresByKey.put("detective", new Genre("detective", "Детектив"));
        genresByKey.put("prose_classic", new Genre("prose_classic", "Классическая проза"));
        genresByKey.put("prose_history", new Genre("prose_history", "Историческая проза"));
        genresByKey.put("prose_contemporary", new Genre("prose_contemporary", "Современная проза"));
        genresByKey.put("prose_counter", new Genre("prose_counter", "Контркультура"));
        genresByKey.put("prose_rus_classic", new Genre("prose_rus_classic", "Русская классическая проза"));
        genresByKey.put("prose_su_classics", new Genre("prose_su_classics", "Советская классическая проза"));
        genresByKey.put("love_contemporary", new Genre("love_contemporary", "Современные любовные романы"));
        genresByKey.put("love_history", new Genre("love_history", "Исторические любовные романы"));
        genresByKey.put("love_detective", new Genre("love_detective", "Остросюжетные любовные романы"));
        genresByKey.put("love_short", new Genre("love_short", "Короткие любовные романы"));
        genresByKey.put("love_erotica", new Genre("love_erotica", "Эротика"));
        genresByKey.put("adv_western", new Genre("adv_western", "Вестерн"));
        genresByKey.put("adv_history", new Genre("adv_history", "Исторические приключения"));
        genresByKey.put("adv_indian", new Genre("adv_indian", "Приключения про индейцев"));
        genresByKey.put("adv_maritime", new Genre("adv_maritime", "Морские приключения"));
        genresByKey.put("adv_geo", new Genre("adv_geo", "Путешествия и география"));
        genresByKey.put("adv_animal", new Genre("adv_animal", "Природа и животные"));
        genresByKey.put("adventure", new Genre("adventure", "Прочие приключения"));
        genresByKey.put("child_tale", new Genre("child_tale", "Сказка"));
        genresByKey.put("child_verse", new Genre("child_verse", "Детские стихи"));
        genresByKey.put("child_prose", new Genre("child_prose", "Детская проза"));
        genresByKey.put("child_sf", new Genre("child_sf", "Детская фантастика"));
        genresByKey.put("child_det", new Genre("child_det", "Детские остросюжетные"));
        genresByKey.put("child_adv", new Genre("child_adv", "Детские приключения"));
        genresByKey.put("child_education", new Genre("child_education", "Детская образовательная литература"));
        genresByKey.put("children", new Genre("children", "Прочая детская литература"));
        genresByKey.put("poetry", new Genre("poetry", "Поэзия"));
        genresByKey.put("dramaturgy", new Genre("dramaturgy", "Драматургия"));
        genresByKey.put("antique_ant", new Genre("antique_ant", "Античная литература"));
        genresByKey.put("antique_european", new Genre("antique_european", "Европейская старинная литература"));
        genresByKey.put("antique_russian", new Genre("antique_russian", "Древнерусская литература"));
        genresByKey.put("antique_east", new Genre("antique_east", "Древневосточная литература"));
        genresByKey.put("antique_myths", new Genre("antique_myths", "Мифы. Легенды. Эпос"));
        genresByKey.put("antique", new Genre("antique", "Прочая старинная литература"));
        genresByKey.put("sci_history", new Genre("sci_history", "История"));
        genresByKey.put("sci_psychology", new Genre("sci_psychology", "Психология"));
        genresByKey.put("sci_culture", new Genre("sci_culture", "Культурология"));
        genresByKey.put("sci_religion", new Genre("sci_religion", "Религиоведение"));
        genresByKey.put("sci_philosophy", new Genre("sci_philosophy", "Философия"));
        genresByKey.put("sci_politics", new Genre("sci_politics", "Политика"));
        genresByKey.put("sci_business", new Genre("sci_business", "Деловая литература"));
        genresByKey.put("sci_juris", new Genre("sci_juris", "Юриспруденция"));
        genresByKey.put("sci_linguistic", new Genre("sci_linguistic", "Языкознание"));
        genresByKey.put("sci_medicine", new Genre("sci_medicine", "Медицина"));
        genresByKey.put("sci_phys", new Genre("sci_phys", "Физика"));
        genresByKey.put("sci_math", new Genre("sci_math", "Математика"));
        genresByKey.put("sci_chem", new Genre("sci_chem", "Химия"));
        genresByKey.put("sci_biology", new Genre("sci_biology", "Биология"));
        genresByKey.put("sci_tech", new Genre("sci_tech", "Технические науки"));
        genresByKey.put("science", new Genre("science", "Прочая научная литература"));
        genresByKey.put("comp_www", new Genre("comp_www", "Интернет"));
        genresByKey.put("comp_programming", new Genre("comp_programming", "Программирование"));
        genresByKey.put("comp_hard", new Genre("comp_hard", "Компьютерное \"железо\" (аппаратное обеспечение)"));
        genresByKey.put("comp_soft", new Genre("comp_soft", "Программы"));
        genresByKey.put("comp_db", new Genre("comp_db", "Базы данных"));
        genresByKey.put("comp_osnet", new Genre("comp_osnet", "ОС и Сети"));
        genresByKey.put("computers", new Genre("computers", "Прочая околокомпьютерная литература"));
        genresByKey.put("ref_encyc", new Genre("ref_encyc", "Энциклопедии"));
        genresByKey.put("ref_dict", new Genre("ref_dict", "Словари"));
        genresByKey.put("ref_ref", new Genre("ref_ref", "Справочники"));
        genresByKey.put("ref_guide", new Genre("ref_guide", "Руководства"));
        genresByKey.put("reference", new Genre("reference", "Прочая справочная литература"));
        genresByKey.put("nonf_biography", new Genre("nonf_biography", "Биографии и Мемуары"));
        genresByKey.put("nonf_publicism", new Genre("nonf_publicism", "Публицистика"));
        genresByKey.put("nonf_criticism", new Genre("nonf_criticism", "Критика"));
        genresByKey.put("design", new Genre("design", "Искусство и Дизайн"));
        genresByKey.put("nonfiction", new Genre("nonfiction", "Прочая документальная литература"));
        genresByKey.put("religion_rel", new Genre("religion_rel", "Религия"));
        genresByKey.put("religion_esoterics", new Genre("religion_esoterics", "Эзотерика"));
        genresByKey.put("religion_self", new Genre("religion_self", "Самосовершенствование"));
        genresByKey.put("religion", new Genre("religion", "Прочая религионая литература"));
        genresByKey.put("humor_anecdote", new Genre("humor_anecdote", "Анекдоты"));
        genresByKey.put("humor_prose", new Genre("humor_prose", "Юмористическая проза"));
        genresByKey.put("humor_verse", new Genre("humor_verse", "Юмористические стихи"));
        genresByKey.put("humor", new Genre("humor", "Прочий юмор"));
        genresByKey.put("home_cooking", new Genre("home_cooking", "Кулинария"));
        genresByKey.put("home_pets", new Genre("home_pets", "Домашние животные"));
        genresByKey.put("home_crafts", new Genre("home_crafts", "Хобби и ремесла"));
        genresByKey.put("home_entertain", new Genre("home_entertain", "Развлечения"));
        genresByKey.put("home_health", new Genre("home_health", "Здоровье"));
        genresByKey.put("home_garden", new Genre("home_garden", "Сад и огород"));
        genresByKey.put("home_diy", new Genre("home_diy", "Сделай сам"));
        genresByKey.put("home_sport", new Genre("home_sport", "Спорт"));
        genresByKey.put("home_sex", new Genre("home_sex", "Эротика, Секс"));
        genresByKey.put("home", new Genre("home", "Прочиее домоводство"));

        // Each root is a new Genre that is never put into the map, so roots can be reached only
        // through rootGenres. Its subgenres are fetched by key and cast. The cast succeeds because
        // every value put above is a Genre.
        Genre scienceFiction = new Genre("sf", StringFormatter.context.getString(R.string.scienceFiction));
        scienceFiction.addSubgenre((Genre)genresByKey.get("sf_action"));
        scienceFiction.addSubgenre((Genre)genresByKey.get("sf_epic"));
        scienceFiction.addSubgenre((Genre)genresByKey.get("sf_heroic"));
        scienceFiction.addSubgenre((Genre)genresByKey.get("sf_detective"));
        scienceFiction.addSubgenre((Genre)genresByKey.get("sf_cyberpunk"));
        scienceFiction.addSubgenre((Genre)genresByKey.get("sf_space"));
        scienceFiction.addSubgenre((Genre)genresByKey.get("sf_social"));
        scienceFiction.addSubgenre((Genre)genresByKey.get("sf_horror"));
        scienceFiction.addSubgenre((Genre)genresByKey.get("sf_humor"));
        // The unprefixed sf leaf is added after the specific sf_ leaves. Several other roots, such
        // as adventure, children and science, likewise end with an unprefixed key.
        scienceFiction.addSubgenre((Genre)genresByKey.get("sf"));
        rootGenres.add(scienceFiction);

        // This root uses key f and the literal name fantasy instead of a string resource. It takes
        // sf_fantasy even though that key has the sf prefix. So a leaf's key prefix does not
        // reliably tell which root it sits under, and code that needs the parent should walk
        // rootGenres.
        Genre fantasy = new Genre("f", "fantasy");
        fantasy.addSubgenre((Genre)genresByKey.get("sf_fantasy"));
        rootGenres.add(fantasy);

        // The root key det matches the prefix of most of its leaves, but the last two attached,
        // thriller and detective, have no det_ prefix.
        Genre mysteries = new Genre("det", StringFormatter.context.getString(R.string.mysteriesAndThrillers));
        mysteries.addSubgenre((Genre)genresByKey.get("det_classic"));
        mysteries.addSubgenre((Genre)genresByKey.get("det_police"));
        mysteries.addSubgenre((Genre)genresByKey.get("det_action"));
        mysteries.addSubgenre((Genre)genresByKey.get("det_irony"));
        mysteries.addSubgenre((Genre)genresByKey.get("det_history"));
        mysteries.addSubgenre((Genre)genresByKey.get("det_espionage"));
        mysteries.addSubgenre((Genre)genresByKey.get("det_crime"));
        mysteries.addSubgenre((Genre)genresByKey.get("det_political"));
        mysteries.addSubgenre((Genre)genresByKey.get("det_maniac"));
        mysteries.addSubgenre((Genre)genresByKey.get("det_hard"));
        mysteries.addSubgenre((Genre)genresByKey.get("thriller"));
        mysteries.addSubgenre((Genre)genresByKey.get("detective"));
        rootGenres.add(mysteries);

        Genre prose = new Genre("prose", StringFormatter.context.getString(R.string.prose));
        prose.addSubgenre((Genre)genresByKey.get("prose_classic"));
        prose.addSubgenre((Genre)genresByKey.get("prose_history"));
        prose.addSubgenre((Genre)genresByKey.get("prose_contemporary"));
        prose.addSubgenre((Genre)genresByKey.get("prose_counter"));
        prose.addSubgenre((Genre)genresByKey.get("prose_rus_classic"));
        prose.addSubgenre((Genre)genresByKey.get("prose_su_classics"));
        rootGenres.add(prose);

        Genre romance = new Genre("love", StringFormatter.context.getString(R.string.romance));
        romance.addSubgenre((Genre)genresByKey.get("love_contemporary"));
        romance.addSubgenre((Genre)genresByKey.get("love_history"));
        romance.addSubgenre((Genre)genresByKey.get("love_detective"));
        romance.addSubgenre((Genre)genresByKey.get("love_short"));
        romance.addSubgenre((Genre)genresByKey.get("love_erotica"));
        rootGenres.add(romance);

        Genre adventure = new Genre("adv", StringFormatter.context.getString(R.string.adventure));
        adventure.addSubgenre((Genre)genresByKey.get("adv_western"));
        adventure.addSubgenre((Genre)genresByKey.get("adv_history"));
        adventure.addSubgenre((Genre)genresByKey.get("adv_indian"));
        adventure.addSubgenre((Genre)genresByKey.get("adv_maritime"));
        adventure.addSubgenre((Genre)genresByKey.get("adv_geo"));
        adventure.addSubgenre((Genre)genresByKey.get("adv_animal"));
        adventure.addSubgenre((Genre)genresByKey.get("adventure"));
        rootGenres.add(adventure);

        // The child root mixes prefixed leaves with the unprefixed children key, which is added
        // last, as with adventure.
        Genre children = new Genre("child", StringFormatter.context.getString(R.string.childrensLiterature));
        children.addSubgenre((Genre)genresByKey.get("child_tale"));
        children.addSubgenre((Genre)genresByKey.get("child_verse"));
        children.addSubgenre((Genre)genresByKey.get("child_prose"));
        children.addSubgenre((Genre)genresByKey.get("child_sf"));
        children.addSubgenre((Genre)genresByKey.get("child_det"));
        children.addSubgenre((Genre)genresByKey.get("child_adv"));
        children.addSubgenre((Genre)genresByKey.get("child_education"));
        children.addSubgenre((Genre)genresByKey.get("children"));
        rootGenres.add(children);

        // The root key poetry equals the key of its first leaf, and dramaturgy has no poetry
        // prefix. As with sf, the root and the leaf are separate objects. The same key pairing
        // occurs for the antique, religion, humor and home roots.
        Genre poetry = new Genre("poetry", StringFormatter.context.getString(R.string.poetryDramaturgy));
        poetry.addSubgenre((Genre)genresByKey.get("poetry"));
        poetry.addSubgenre((Genre)genresByKey.get("dramaturgy"));
        rootGenres.add(poetry);

        Genre ancient = new Genre("antique", StringFormatter.context.getString(R.string.ancientLiterature));
        ancient.addSubgenre((Genre)genresByKey.get("antique_ant"));
        ancient.addSubgenre((Genre)genresByKey.get("antique_european"));
        ancient.addSubgenre((Genre)genresByKey.get("antique_russian"));
        ancient.addSubgenre((Genre)genresByKey.get("antique_east"));
        ancient.addSubgenre((Genre)genresByKey.get("antique_myths"));
        ancient.addSubgenre((Genre)genresByKey.get("antique"));
        rootGenres.add(ancient);

        // At sixteen leaves this is the largest root. All of its leaves use the sci_ prefix except
        // science, which is added last.
        Genre scienceEducation = new Genre("sci", StringFormatter.context.getString(R.string.scienceEducation));
        scienceEducation.addSubgenre((Genre)genresByKey.get("sci_history"));
        scienceEducation.addSubgenre((Genre)genresByKey.get("sci_psychology"));
        scienceEducation.addSubgenre((Genre)genresByKey.get("sci_culture"));
        scienceEducation.addSubgenre((Genre)genresByKey.get("sci_religion"));
        scienceEducation.addSubgenre((Genre)genresByKey.get("sci_philosophy"));
        scienceEducation.addSubgenre((Genre)genresByKey.get("sci_politics"));
        scienceEducation.addSubgenre((Genre)genresByKey.get("sci_business"));
        scienceEducation.addSubgenre((Genre)genresByKey.get("sci_juris"));
        scienceEducation.addSubgenre((Genre)genresByKey.get("sci_linguistic"));
        scienceEducation.addSubgenre((Genre)genresByKey.get("sci_medicine"));
        scienceEducation.addSubgenre((Genre)genresByKey.get("sci_phys"));
        scienceEducation.addSubgenre((Genre)genresByKey.get("sci_math"));
        scienceEducation.addSubgenre((Genre)genresByKey.get("sci_chem"));
        scienceEducation.addSubgenre((Genre)genresByKey.get("sci_biology"));
        scienceEducation.addSubgenre((Genre)genresByKey.get("sci_tech"));
        scienceEducation.addSubgenre((Genre)genresByKey.get("science"));
        rootGenres.add(scienceEducation);

        Genre computers = new Genre("comp", StringFormatter.context.getString(R.string.computersAndInternet));
        computers.addSubgenre((Genre)genresByKey.get("comp_www"));
        computers.addSubgenre((Genre)genresByKey.get("comp_programming"));
        computers.addSubgenre((Genre)genresByKey.get("comp_hard"));
        computers.addSubgenre((Genre)genresByKey.get("comp_soft"));
        computers.addSubgenre((Genre)genresByKey.get("comp_db"));
        computers.addSubgenre((Genre)genresByKey.get("comp_osnet"));
        computers.addSubgenre((Genre)genresByKey.get("computers"));
        rootGenres.add(computers);

        Genre references = new Genre("ref", StringFormatter.context.getString(R.string.references));
        references.addSubgenre((Genre)genresByKey.get("ref_encyc"));
        references.addSubgenre((Genre)genresByKey.get("ref_dict"));
        references.addSubgenre((Genre)genresByKey.get("ref_ref"));
        references.addSubgenre((Genre)genresByKey.get("ref_guide"));
        references.addSubgenre((Genre)genresByKey.get("reference"));
        rootGenres.add(references);

        // Here design and nonfiction sit under nonf without its prefix. This is another case where
        // the parent cannot be derived from the leaf key.
        Genre documentary = new Genre("nonf", StringFormatter.context.getString(R.string.documentaryLiterature));
        documentary.addSubgenre((Genre)genresByKey.get("nonf_biography"));
        documentary.addSubgenre((Genre)genresByKey.get("nonf_publicism"));
        documentary.addSubgenre((Genre)genresByKey.get("nonf_criticism"));
        documentary.addSubgenre((Genre)genresByKey.get("design"));
        documentary.addSubgenre((Genre)genresByKey.get("nonfiction"));
        rootGenres.add(documentary);

        Genre religion = new Genre("religion", StringFormatter.context.getString(R.string.religionAndSpirituality));
        religion.addSubgenre((Genre)genresByKey.get("religion_rel"));
        religion.addSubgenre((Genre)genresByKey.get("religion_esoterics"));
        religion.addSubgenre((Genre)genresByKey.get("religion_self"));
        religion.addSubgenre((Genre)genresByKey.get("religion"));
        rootGenres.add(religion);

        Genre humor = new Genre("humor", StringFormatter.context.getString(R.string.humor));
        humor.addSubgenre((Genre)genresByKey.get("humor_anecdote"));
        humor.addSubgenre((Genre)genresByKey.get("humor_prose"));
        humor.addSubgenre((Genre)genresByKey.get("humor_verse"));
        humor.addSubgenre((Genre)genresByKey.get("humor"));
        rootGenres.add(humor);

        // This is the last of the sixteen roots added, so it comes last in getRootGenres and in
        // any getNonEmptyGenres result that includes it.
        Genre homeEconomics = new Genre("home", StringFormatter.context.getString(R.string.homeEconomics));
        homeEconomics.addSubgenre((Genre)genresByKey.get("home_cooking"));
        homeEconomics.addSubgenre((Genre)genresByKey.get("home_pets"));
        homeEconomics.addSubgenre((Genre)genresByKey.get("home_crafts"));
        homeEconomics.addSubgenre((Genre)genresByKey.get("home_entertain"));
        homeEconomics.addSubgenre((Genre)genresByKey.get("home_health"));
        homeEconomics.addSubgenre((Genre)genresByKey.get("home_garden"));
        homeEconomics.addSubgenre((Genre)genresByKey.get("home_diy"));
        homeEconomics.addSubgenre((Genre)genresByKey.get("home_sport"));
        homeEconomics.addSubgenre((Genre)genresByKey.get("home_sex"));
        homeEconomics.addSubgenre((Genre)genresByKey.get("home"));
        rootGenres.add(homeEconomics);

    }

    /**
     * Returns the instance built at class initialization. No locking is needed because the JVM
     * publishes statics set during class initialization to all threads. The field is never
     * reassigned, so after a successful initialization this never returns null.
     */
    public static GenreCatalog getInstance() {
        return instance;
    }

    /**
     * Builds a new list on every call, keeping rootGenres order and dropping roots whose getBooks
     * list has size zero. For example, if only the prose and humor roots hold books, the result is
     * those two roots in that order. Only the roots themselves are tested; their subgenres are not
     * visited here.
     */
    public final List getNonEmptyGenres() {
        List genres = new ArrayList<Genre>();
        // Casting the raw list to List<Genre> is unchecked. It works because the constructor adds
        // only Genre objects; a non-Genre added through getRootGenres would make this loop throw
        // ClassCastException.
        for (Genre g: (List<Genre>)rootGenres) {
            if (g.getBooks().size() > 0) {
                genres.add(g);
            }
        }
        // The returned list is separate from rootGenres, so adding or removing items in it leaves
        // the catalog unchanged, although its elements are the same Genre objects the catalog
        // holds.
        return genres;
    }
}
