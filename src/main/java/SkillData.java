/**
 * Holds five skill names and a parallel table of six short values per skill, where row i belongs
 * to name i.
 */
class SkillData
{

    static String[] skillNames =
    {
        "\u6062\u590d", "\u706b\u7403", "\u51cf\u901f", "\u89c2\u6d4b", "\u9ad8\u7ea7\u6062\u590d"
    };

    static short[][] recoveryTable =
    {
        { 3, 2, 24, 8, 0, 2 },
        { 2, 2, 10, 4, 1, 0 },
        { 2, 2, 10, 4, 1, 0 },
        { 1, 1, 0, 0, 0, 1 },
        { 2, 2, 70, 10, 0, 2 },
    };
}
