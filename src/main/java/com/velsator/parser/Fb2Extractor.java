/*
 * Parses an FB2 file through HtmlTokenizer into an existing Book record. parse walks the top-level
 * tokens and uses the XML declaration to set the charset. It hands the description element to
 * parseDescription for titles, authors, genres, series and the cover reference, and it hands the
 * first body element to parseChapters, which makes one bookmark per title and records where the
 * body starts and ends. The first binary element met while no cover is set is tried as the cover
 * image. The private methods share the reader, the book, the body bounds and the cover reference
 * through fields, so they only work after parse has set these, and each one advances the same
 * reader. Finally, chapter percentages are computed relative to the body, the bookmarks are saved
 * and the record is finalized with the body range.
 */
package com.velsator.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.velsator.model.Genre;
import com.velsator.model.StoredImage;
import com.velsator.database.entities.Author;
import com.velsator.database.entities.Book;
import com.velsator.database.entities.BookLocation;
import com.velsator.database.entities.Bookmark;
import com.velsator.library.AnnotationManager;
import com.velsator.library.BookFinalizer;
import com.velsator.library.BookLibrary;
import com.velsator.config.Base64Codec;
import com.velsator.html.HtmlTokenizer;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

// token types of HtmlTokenizer used here: 1 opening tag, 2 end of document, 4 closing tag, 5 text
public final class Fb2Extractor {

    private HtmlTokenizer xmlReader;
    /**
     * Reader positions of the body's opening and closing tags; they become the book's start and
     * end positions and the base for each chapter's percent.
     */
    private int bodyStart = 0;
    private int bodyEnd = 0;
    /**
     * Length reported by the tokenizer, stored as the book size and used to scale progress while
     * chapters are read.
     */
    private int totalLength;

    private Book book;
    /**
     * Cover reference taken in parseDescription from the l:href attribute of the coverpage image,
     * and matched later against binary ids.
     */
    private String coverHref;

    /**
     * Element names of the FB2 markup, compared with the names the tokenizer reports for the
     * current tag.
     */
    private static String xmlDeclTag = "?xml";
    private static String descriptionTag = "description";
    private static String titleInfoTag = "title-info";
    private static String srcTitleInfoTag = "src-title-info";
    private static String bookTitleTag = "book-title";
    private static String genreTag = "genre";
    private static String authorTag = "author";
    private static String firstNameTag = "first-name";
    private static String middleNameTag = "middle-name";
    private static String lastNameTag = "last-name";
    private static String nicknameTag = "nickname";
    private static String homePageTag = "home-page";
    private static String emailTag = "email";
    private static String annotationTag = "annotation";
    private static String keywordsTag = "keywords";
    private static String dateTag = "date";
    private static String coverpageTag = "coverpage";
    private static String imageTag = "image";
    private static String langTag = "lang";
    private static String srcLangTag = "src-lang";
    private static String translatorTag = "translator";
    private static String sequenceTag = "sequence";
    private static String bodyTag = "body";
    private static String paragraphTag = "p";
    private static String titleTag = "title";
    private static String binaryTag = "binary";

    /**
     * Expects the reader on a binary opening tag. The image is used only when coverHref ends with
     * that tag's id, for example href #cover.jpg with id cover.jpg. In that case the following
     * text token is Base64-decoded, turned into a bitmap and scaled by fitBitmap. Every other case
     * returns null, and so does any exception, which is logged.
     */
    private StoredImage loadCoverImage(String coverHref) {

        try {
            if (coverHref != null && !"".equals(coverHref)) {
                String imageId = xmlReader.readTag().getAttribute("id");
                if (coverHref.endsWith(imageId)) {
                    xmlReader.advance();
                    String imageData = xmlReader.readText();
                    byte[] decodedImage = Base64Codec.decode(imageData);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedImage,
                            0, decodedImage.length);
                    bitmap = BookLibrary.fitBitmap(bitmap);
                    StoredImage image = new StoredImage(bitmap);
                    return image;
                }
            }
        } catch (Exception ex) {
            Log.e("FB2Extractor.extractCoverImage", ex.getLocalizedMessage());

        }
        return null;
    }

    /**
     * Called with the reader just inside body; it stops at the closing body tag and records its
     * position there, or it stops at end of document.
     */
    private List parseChapters() throws IOException {
        List chapters = new ArrayList();
        int type = xmlReader.advance();
        Bookmark chapter = null;
        boolean parseParagraph = false;
        while (type != 2) {
            if (type == 1) {
                if (titleTag.equals(xmlReader.readTag().getName())) {

                    // Maps the reader position into the range 10 to 90: position 5000 of 10000
                    // gives 5000*80/10000+10 = 50.
                    int progress = xmlReader.getPosition() * 80 / totalLength + 10;
                    book.setProgress(progress);

                    parseParagraph = true;
                    chapter = new Bookmark();
                    chapter.type = 2;
                    // The position is taken right after the title's opening tag, before
                    // readTagText moves the reader past the title.
                    chapter.position = xmlReader.getPosition();
                    String title = readTagText();
                    title = title.replace("\n", "");
                    chapter.name = title;

                    chapters.add(chapter);
                }

                // Only the first p after a title supplies the preview text; clearing
                // parseParagraph makes later paragraphs of the same chapter be ignored.
                if (parseParagraph == true && paragraphTag.equals(xmlReader.readTag().getName())) {

                    String text = readTagText();
                    chapter.text = firstWords(text);
                    parseParagraph = false;
                }

            }

            if (type == 4) {
                if (bodyTag.equals(xmlReader.readTag().getName())) {
                    bodyEnd = xmlReader.getPosition();
                    break;
                }
            }

            type = xmlReader.advance();
        }
        book.setProgress(70);
        return chapters;
    }

    /**
     * Consumes tokens up to the closing description tag or end of document. Inside title-info,
     * each known child element is read by a helper that moves the reader on to that element's
     * closing tag. Inside src-title-info, only book-title is read, and it is stored as the
     * original title.
     */
    private void parseDescription() throws IOException {
        while (true) {
            int type = xmlReader.advance();
            // The exit check runs before any tag is handled, so progress becomes 10 whether the
            // description closed or the file ended.
            if (type == 2 || type == 4 && descriptionTag.equals(xmlReader.readTag().getName())) {
                book.setProgress(10);
                return;
            }
            if (type == 1) {
                if (titleInfoTag.equals(xmlReader.readTag().getName())) {
                    String endTag = xmlReader.readTag().getName();
                    while (true) {
                        type = xmlReader.advance();
                        if (type == 2 || type == 4
                                && endTag.equals(xmlReader.readTag().getName())) {
                            break;
                        } else if (type == 1
                                && xmlReader.readTag().open) {
                            if (genreTag.equals(xmlReader.readTag().getName())) {
                                String genre = readTagText();
                                Genre genreCode = BookLibrary.instance
                                        .findGenre(genre);

                                book.addGenre(genreCode);
                            }
                            if (authorTag.equals(xmlReader.readTag().getName())) {
                                Author author = parseAuthor();
                                book.addAuthor(author);
                            }
                            if (bookTitleTag.equals(xmlReader.readTag().getName())) {
                                book.title = readTagText();
                            }
                            if (annotationTag.equals(xmlReader.readTag().getName())) {
                                book.getDescription().annotation = readTagText();
                            }
                            if (keywordsTag.equals(xmlReader.readTag().getName())) {
                                book.getDescription().keywords = readTagText();
                            }
                            if (dateTag.equals(xmlReader.readTag().getName())) {
                                // Only a text token that comes directly after the date tag is
                                // taken; otherwise date is stored as null.
                                type = xmlReader.advance();
                                String date = null;
                                if (type == 5) {
                                    date = xmlReader.readText();
                                }
                                book.getDescription().date = date;
                            }
                            if (coverpageTag.equals(xmlReader.readTag().getName())) {
                                String coverEndTag = xmlReader.readTag().getName();
                                // Stops at the first image inside coverpage that has an l:href
                                // attribute, or at the closing coverpage tag.
                                while (true) {
                                    type = xmlReader.advance();
                                    if (type == 2 || type == 4 && coverEndTag.equals(xmlReader.readTag().getName())) {
                                        break;
                                    } else if (type == 1
                                            && imageTag.equals(xmlReader
                                            .readTag().getName())) {
                                        coverHref = xmlReader.readTag().getAttribute("l:href");
                                        if (coverHref != null) {
                                            break;
                                        }
                                    }
                                }
                            }
                            if (langTag.equals(xmlReader.readTag().getName())) {
                                book.language = readTagText();
                            }
                            if (srcLangTag.equals(xmlReader.readTag().getName())) {
                                book.getDescription().srcLang = readTagText();
                            }
                            if (translatorTag.equals(xmlReader.readTag().getName())) {
                                Author translator = parseAuthor();
                                book.getDescription().authors.add(translator);
                            }
                            if (sequenceTag.equals(xmlReader.readTag().getName())) {
                                List sequences = book.getDescription().sequences;
                                BookLocation sequence = new BookLocation();
                                // Series data comes from attributes: name goes into the uri and
                                // number into the file name.
                                String seqName = xmlReader.readTag().getAttribute("name");
                                sequence.setUri(seqName);
                                String seqNum = xmlReader.readTag().getAttribute("number");
                                sequence.setFileName(seqNum);
                                sequences.add(sequence);
                            }
                        }
                    }
                }
                if (srcTitleInfoTag.equals(xmlReader.readTag().getName())) {
                    String endTag = xmlReader.readTag().getName();
                    while (true) {
                        type = xmlReader.advance();
                        if (type == 2 || type == 4
                                && endTag.equals(xmlReader.readTag().getName())) {
                            break;
                        } else if (type == 1
                                && bookTitleTag.equals(xmlReader.readTag()
                                .getName())) {
                            book.getDescription().originalTitle = readTagText();
                        }
                    }
                }
            }
        }
    }

    /**
     * Expects the reader on an author or translator opening tag and reads child names until a
     * closing tag with the same name. The nickname becomes the sort name, while home page and
     * e-mail are matched but not stored.
     */
    private Author parseAuthor() throws IOException {
        int type;
        String endTag = xmlReader.readTag().getName();
        Author author = new Author();
        while (true) {
            type = xmlReader.advance();
            if (type == 2 || type == 4
                    && endTag.equals(xmlReader.readTag().getName())) {
                break;
            } else if (type == 1
                    && xmlReader.readTag().open) {
                if (firstNameTag.equals(xmlReader.readTag().getName())) {
                    String firstName = readTagText();
                    author.setFirstName(firstName);
                }
                if (middleNameTag.equals(xmlReader.readTag().getName())) {
                    String middleName = readTagText();
                    author.setMiddleName(middleName);
                }
                if (lastNameTag.equals(xmlReader.readTag().getName())) {
                    String lastName = readTagText();
                    author.setLastName(lastName);
                }
                if (nicknameTag.equals(xmlReader.readTag().getName())) {
                    String nickName = readTagText();
                    author.setSortName(nickName);
                }
                if (homePageTag.equals(xmlReader.readTag().getName())) {
                    // home page is not stored
                }
                if (emailTag.equals(xmlReader.readTag().getName())) {
                    // e-mail is not stored
                }

            }
        }

        return author;
    }

    /**
     * Returns the text up to the 15th space, or up to the last space if there are fewer, without
     * that space. For "one two three" the spaces are at 3 and 7, pos ends at 7 and the result is
     * "one two", so words after the last counted space are dropped. Text with no space after index
     * 0 gives an empty string.
     */
    private static String firstWords(String text) {
        int n = 0;
        int pos = 0;
        while (n < 15) {
            int idx = text.indexOf(" ", pos + 1);
            if (-1 == idx) {
                break;
            }
            n++;
            pos = idx;
        }
        String firstWords = text.substring(0, pos);
        firstWords = firstWords.replace("\n", "");

        return firstWords;
    }

    /**
     * Requires the reader on an opening tag. It collects each text token up to the closing tag of
     * the same name, skips empty and lone-newline tokens, joins the rest with spaces and trims the
     * result. It returns an empty string when the tag is not open or when an exception is logged.
     */
    private String readTagText() {
        String tagText = "";
        try {
            if (xmlReader.readTag().open) {
                String endTag = xmlReader.readTag().getName();
                StringBuffer sb = new StringBuffer();
                while (true) {
                    int type = xmlReader.advance();
                    if (type == 2 || type == 4
                            && endTag.equals(xmlReader.readTag().getName()))
                        break;
                    if (type == 5) {
                        String text = xmlReader.readText();
                        if (!"".equals(text) && !"\n".equals(text)) {
                            sb.append(text + " ");
                        }
                    }
                }
                tagText = sb.toString().trim();

            }
        } catch (Exception ex) {
            Log.e("FB2Extractor.extractTagText", ex.getLocalizedMessage());
        }
        return tagText;
    }

    /**
     * Mutates and returns the given record; the tokenizer is opened with a null charset, and the
     * XML declaration sets the book's encoding.
     */
    public Book parse(Book parsedBook) throws IOException {
        book = parsedBook;
        xmlReader = new HtmlTokenizer(parsedBook.sourcePath, null);
        totalLength = xmlReader.getTotalLength();
        parsedBook.size = totalLength;

        int type;
        boolean bodyParsed = false;
        List chapters = new ArrayList();

        parsedBook.setProgress(5);
        type = xmlReader.advance();
        while (type != 2) {
            if (type == 1) {
                if (xmlDeclTag.equals(xmlReader.readTag().getName())) {
                    String encoding = xmlReader.readTag().getAttribute("encoding");
                    // a missing or unknown encoding falls back to UTF-8
                    try {
                        String normalizedName = Charset.forName(encoding).name();
                        parsedBook.setEncoding(Charset
                                .forName(normalizedName));
                    } catch (Exception ex) {
                        parsedBook.setEncoding(Charset.forName("utf-8"));
                    }
                }

                if (descriptionTag.equals(xmlReader.readTag().getName())) {
                    parseDescription();
                }
                // Only the first body is parsed for chapters; bodyParsed makes later body elements
                // be skipped.
                if (bodyTag.equals(xmlReader.readTag().getName()) && bodyParsed == false) {
                    bodyStart = xmlReader.getPosition();
                    chapters = parseChapters();
                    bodyParsed = true;
                }
                // A binary ends the scan whether or not it matches the cover, so only the first
                // binary met while no cover is set is examined.
                if (binaryTag.equals(xmlReader.readTag().getName())
                        && parsedBook.getCover() == null) {

                    parsedBook.setProgress(90);
                    StoredImage coverImage = loadCoverImage(coverHref);
                    parsedBook.setCover(coverImage);
                    parsedBook.setProgress(94);
                    break;
                }
            }
            type = xmlReader.advance();
        }

        for (Bookmark bookmark : (List<Bookmark>) chapters) {

            // The percent is relative to the body: with bodyStart 1000, bodyEnd 5000 and position
            // 3000 it is 2000/4000*100 = 50.
            double position = bookmark.position - bodyStart;
            double length = bodyEnd - bodyStart;
            bookmark.percent = (position / (length * 1.0)) * 100;
            bookmark.bookId = parsedBook.getId();
        }

        parsedBook.setProgress(95);
        AnnotationManager.INSTANCE.saveAll(chapters);

        // The book's readable range is the body, from the position of its opening tag to the
        // position of its closing tag.
        parsedBook.startPosition = bodyStart;
        parsedBook.endPosition = bodyEnd;
        BookFinalizer.finish(parsedBook);
        parsedBook.setProgress(100);
        return parsedBook;
    }
}
